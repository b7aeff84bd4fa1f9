/*
 * Mutable holder for one set of tokens with an optional id. Each field is set on its own, and
 * nothing ties expiresAt to expiresIn.
 */
package t3.common.auth.token;

public class TokenSet {
  private String id;
  private String accessToken;
  private int expiresIn;
  private int expiresAt;
  private String refreshToken;
  private String idToken;

  /**
   * Leaves every string null and both ints at 0.
   */
  public TokenSet() {
  }

  public TokenSet(final String id) {
    this.id = id;
  }

  public String getId() {
    return this.id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getAccessToken() {
    return this.accessToken;
  }

  public void setAccessToken(final String accessToken) {
    this.accessToken = accessToken;
  }

  public int getExpiresIn() {
    return this.expiresIn;
  }

  public void setExpiresIn(final int expiresIn) {
    this.expiresIn = expiresIn;
  }

  public int getExpiresAt() {
    return this.expiresAt;
  }

  public void setExpiresAt(final int expiresAt) {
    this.expiresAt = expiresAt;
  }

  public String getRefreshToken() {
    return this.refreshToken;
  }

  public void setRefreshToken(final String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public String getIdToken() {
    return this.idToken;
  }

  public void setIdToken(final String idToken) {
    this.idToken = idToken;
  }

  /**
   * True only after an id is given, through the constructor or through setId with a non-null
   * value.
   */
  public boolean hasId() {
    return this.id != null;
  }
}
