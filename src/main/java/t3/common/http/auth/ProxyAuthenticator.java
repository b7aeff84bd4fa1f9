/*
 * Answers proxy authentication challenges for a connection with the configured username and a
 * password read from an EncryptedString.
 */
package t3.common.http.auth;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.function.Function;

import t3.utils.ai.passwords.EncryptedString;

public class ProxyAuthenticator extends Authenticator {

  private final String username;
  private final EncryptedString passwordSupplier;

  public ProxyAuthenticator(String username, EncryptedString passwordSupplier) {
    this.username = username;
    this.passwordSupplier = passwordSupplier;
  }

  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    // The password is only available inside withChars. If it is null, the base Authenticator
    // result is returned, which by default is null, so no credentials are offered.
    return (PasswordAuthentication) passwordSupplier.withChars((Function<char[], Object>) password -> {
      if (password == null) {
        return super.getPasswordAuthentication();
      }
      return new PasswordAuthentication(username, password);
    });
  }
}
