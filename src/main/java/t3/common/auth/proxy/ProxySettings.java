/*
 * Stores a proxy mode with optional basic-auth credentials and converts it to java.net proxy
 * objects or to a nested map for storage. The password stays an EncryptedString throughout; the
 * map holds only its ciphertext and IV as Base64. convertPasswords re-encrypts the password when
 * the encryption manager changes. Equality and hashing look at the mode alone.
 */
package t3.common.auth.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import t3.utils.crypto.EncryptionManager;
import t3.utils.ai.passwords.ConnectionRegistry;
import t3.utils.ai.passwords.EncryptedString;

/**
 * Class that controls whether and how a proxy is used in a connection
 * between client and server.
 */
public class ProxySettings {

  /**
   * The defaults are NO_PROXY, an empty username and an empty EncryptedString; fromMap keeps them
   * when keys are absent.
   */
  private ProxyMode mode = ProxyMode.NO_PROXY;
  private String username = "";
  private EncryptedString password = new EncryptedString();

  public ProxySettings() {
  }

  public ProxySettings(final ProxyMode mode) {
    this.mode = mode;
  }

  /** Returns the used method for proxy selection
   * @return method for proxy selection
   */
  public ProxyMode getMode() {
    return this.mode;
  }

  public void setMode(final ProxyMode mode) {
    this.mode = mode;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  /**
   * Returns the stored instance itself.
   */
  public EncryptedString getPassword() {
    return this.password;
  }

  public void setPassword(final EncryptedString password) {
    this.password = password;
  }

  /** Returns ProxySelector based on the configured method
   * @return ProxySelector based on configured method
   */
  public ProxySelector getProxySelector() {
    switch (this.mode) {
      case NO_PROXY:
        // ProxySelector.of(null) gives a selector that disables proxying, which matches
        // Proxy.NO_PROXY in getProxy.
        return ProxySelector.of(null);
      case SYSTEM:
        // SYSTEM yields null here and in getProxy; NO_PROXY is the only mode with a non-null
        // result.
        return null;
      default:
        Logger.warn("Unimplemented proxy selection method");
        return null;
    }
  }

  /** Returns the Proxy based on the configured method
   * @return Proxy based on configured method
   */
  public Proxy getProxy() {
    switch (this.mode) {
      case NO_PROXY:
        return Proxy.NO_PROXY;
      case SYSTEM:
        return null;
      default:
        Logger.warn("Unimplemented proxy selection method");
        return null;
    }
  }

  /**
   * For example, SYSTEM mode with username "u" gives
   * {"selectionMethod":"SYSTEM","basicAuthUsername":"u","basicAuthPassword":{"encryptedPassword":"<base64>","iv":"<base64>"}}.
   */
  public Map toMap() {
    final Map map = new HashMap();
    map.put("selectionMethod", this.mode.name());
    map.put("basicAuthUsername", this.username);
    map.put("basicAuthPassword", encodePassword(this.password));
    return map;
  }

  public static ProxySettings fromMap(final Map map) {
    final ProxySettings proxySettings = new ProxySettings();
    // selectionMethod is required: an unknown name makes valueOf throw IllegalArgumentException,
    // and a missing key passes null, which throws NullPointerException.
    proxySettings.setMode((ProxyMode.valueOf((String) map.get("selectionMethod"))));
    if (map.containsKey("basicAuthUsername")) {
      proxySettings.username = (String) map.get("basicAuthUsername");
    }
    if (map.containsKey("basicAuthPassword")) {
      // The nested map must hold both the encryptedPassword and iv keys that encodePassword
      // writes.
      proxySettings.password = decodePassword((Map) map.get("basicAuthPassword"));
    }

    return proxySettings;
  }

  private static Map encodePassword(final EncryptedString password) {
    final Map map = new HashMap();
    map.put("encryptedPassword", toBase64(password.getEncrypted()));
    map.put("iv", toBase64(password.getIv()));
    return map;
  }

  private static EncryptedString decodePassword(final Map map) {
    final byte[] encryptedPassword = fromBase64((String)map.get("encryptedPassword"));
    final byte[] iv = fromBase64((String)map.get("iv"));
    return new EncryptedString(encryptedPassword, iv);
  }

  public void convertPasswords(final EncryptionManager from, final EncryptionManager to) {
    // Replaces the password with one transcoded from the old manager to the new one; the username
    // is untouched.
    this.password = ConnectionRegistry.transcode(this.password, from, to);
  }

  private static String toBase64(final byte[] bytes) {
    // Uses the standard Base64 alphabet with padding, which matches the decoder in fromBase64.
    return Base64.getEncoder().encodeToString(bytes);
  }

  private static byte[] fromBase64(final String string) {
    return Base64.getDecoder().decode(string);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    final ProxySettings that = (ProxySettings)obj;
    // Only mode is compared, so settings that differ just in credentials are equal; hashCode uses
    // the same single field to stay consistent.
    return new EqualsBuilder().append(this.mode, that.mode).isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37).append(this.mode).toHashCode();
  }
}
