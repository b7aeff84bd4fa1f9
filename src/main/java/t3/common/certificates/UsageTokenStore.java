/*
 * Persists the usage token in a named key-value store as base64 text: the leaf under one key, and
 * the chain joined with semicolons under another. The store also keeps the time of the last
 * refresh attempt. Loading decodes both entries and verifies the result against the root
 * certificates, returning null on any problem. A static flag caches whether the stored token
 * reports a verified email, and it is recomputed on construction, after every save and on refresh.
 */
package t3.common.certificates;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import app.utils.settings.KeyValueStore;

public class UsageTokenStore {

  private static final String TOKEN_KEY = "usage_token";
  private static final String CHAIN_KEY = "certificate_chain";
  private static final String LAST_REFRESH_KEY = "last_refresh_attempt";

  private static UsageTokenStore instance;

  private final KeyValueStore propertyStore;

  /**
   * Static, although only the singleton sets it; it stays false until the singleton is created.
   */
  private static boolean verified = false;

  public static synchronized UsageTokenStore getInstance() {
    if (instance == null) {
      instance = new UsageTokenStore(KeyValueStore.forName("usage_token_store"));
    }
    return instance;
  }

  private UsageTokenStore(KeyValueStore propertyStore) {
    this.propertyStore = propertyStore;
    refreshVerifiedState();
  }

  public UsageToken loadToken() {
    String tokenBase64 = propertyStore.getProperty(TOKEN_KEY, null);
    String chainBase64 = propertyStore.getProperty(CHAIN_KEY, null);

    // Both entries are required; a token without its chain is treated as absent.
    if (StringUtils.isBlank(tokenBase64) || StringUtils.isBlank(chainBase64)) {
      return null;
    }

    final UsageToken usageToken;
    try {
      Certificate3T certificate = Certificate3T.fromBase64Encoded(tokenBase64);

      Set<Certificate3T> chain = new HashSet<>();
      // The semicolon separates the entries joined by saveToken; standard base64 text never
      // contains it.
      String[] certs = chainBase64.split(";");
      for (String certBase64 : certs) {
        chain.add(Certificate3T.fromBase64Encoded(certBase64));
      }
      usageToken = new UsageToken(certificate, chain);

    } catch (Exception ex) {
      Logger.error(ex);
      return null;
    }

    try {
      // Every load re-verifies the chain, so a stored token that fails verification reads as
      // absent.
      LicenseVerifier.verify(usageToken);
      return usageToken;
    } catch (Exception e) {
      Logger.error(e);
      return null;
    }
  }

  public void saveToken(UsageToken token) {
    try {
      if (token == null) {
        propertyStore.setProperty(TOKEN_KEY, null);
        propertyStore.setProperty(CHAIN_KEY, null);
      } else {
        String certificateBase64 = token.getCertificate().encodeBase64();
        List<String> chainStringList = new ArrayList<>();
        for (Certificate3T cert : token.getCertificateChain()) {
          chainStringList.add(cert.encodeBase64());
        }
        propertyStore.setProperty(TOKEN_KEY, certificateBase64);
        propertyStore.setProperty(CHAIN_KEY, String.join(";", chainStringList));
      }
      // Write errors are only logged, and the verified flag is still recomputed from whatever the
      // store now holds.
      propertyStore.save();
    } catch (Exception ex) {
      Logger.error(ex);
    }
    refreshVerifiedState();
  }

  public Instant getLastRefreshAttempt() {
    String instantString = propertyStore.getProperty(LAST_REFRESH_KEY, null);
    if (instantString == null) {
      return null;
    }
    // Expects the ISO-8601 form written by setLastRefreshAttempt; any other text throws.
    return Instant.parse(instantString);
  }

  public void setLastRefreshAttempt(Instant instant) {
    if (instant == null) {
      propertyStore.setProperty(LAST_REFRESH_KEY, null);
    } else {
      propertyStore.setProperty(LAST_REFRESH_KEY, instant.toString());
    }
    propertyStore.save();
  }

  private void refreshVerifiedState() {
    UsageToken usageToken = loadToken();
    // The flag stays false for any status other than VERIFIED, or when no token can be loaded.
    verified = usageToken != null && usageToken.getEmailVerificationStatus() == VerificationStatus.VERIFIED;
  }

  /**
   * Reads the stored token again and updates the verified state from it.
   */
  public static void refresh() {
    getInstance().refreshVerifiedState();
  }

  public static boolean isVerified() {
    return verified;
  }
}
