/*
 * Holds a random PKCE verifier and derives its S256 challenge. 32 random bytes in URL-safe Base64
 * without padding give a 43-character verifier. The SHA-256 of its UTF-8 bytes, encoded the same
 * way, gives a 43-character challenge.
 */
package t3.common.auth.login;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

class PkceChallenge {
  private final String verifier;

  private PkceChallenge(String verifier) {
    this.verifier = verifier;
  }

  static PkceChallenge generate() {
    final SecureRandom sr = new SecureRandom();
    final byte[] code = new byte[32];
    sr.nextBytes(code);

    final String verifier = Base64.encodeBase64URLSafeString(code);

    return new PkceChallenge(verifier);
  }

  String getVerifier() {
    return this.verifier;
  }

  String getChallenge() {
    final byte[] bytes = DigestUtils.sha256(this.verifier);

    return Base64.encodeBase64URLSafeString(bytes);
  }
}
