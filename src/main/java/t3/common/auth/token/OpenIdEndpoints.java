/*
 * Holds either an issuer alone or a set of endpoints with scopes; nothing can be changed after
 * construction.
 */
package t3.common.auth.token;

public class OpenIdEndpoints {
  private String issuer;
  private String authorizationEndpoint;
  private String tokenEndpoint;
  private String[] scopes;

  /**
   * Leaves both endpoints and the scopes null.
   */
  public OpenIdEndpoints(final String issuer) {
    this.issuer = issuer;
  }

  /**
   * Leaves issuer null, and stores the scopes array as it was given.
   */
  public OpenIdEndpoints(final String authorizationEndpoint,
                         final String tokenEndpoint,
                         final String[] scopes) {
    this.authorizationEndpoint = authorizationEndpoint;
    this.tokenEndpoint = tokenEndpoint;
    this.scopes = scopes;
  }

  public String getIssuer() {
    return this.issuer;
  }

  public String getAuthorizationEndpoint() {
    return this.authorizationEndpoint;
  }

  public String getTokenEndpoint() {
    return this.tokenEndpoint;
  }

  public String[] getScopes() {
    return this.scopes;
  }
}
