/*
 * Jackson binding for an OpenID Connect discovery document that keeps only the authorization
 * endpoint, the token endpoint and the supported scopes.
 */
package t3.common.auth.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Other fields in the document are ignored instead of failing deserialization, and absent fields
 * stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenIdConfiguration {
  @JsonProperty(value = "authorization_endpoint")
  private String authorizationEndpoint;
  @JsonProperty(value = "token_endpoint")
  private String tokenEndpoint;
  @JsonProperty(value = "scopes_supported")
  private String[] scopesSupported;

  public String getAuthorizationEndpoint() {
    return this.authorizationEndpoint;
  }

  public String getTokenEndpoint() {
    return this.tokenEndpoint;
  }

  public String[] getScopesSupported() {
    return this.scopesSupported;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the scope values instead of the array reference.
    return "AzureOpenIdConfigurationDocumentResponse{" +
      "authorizationEndpoint='" + this.authorizationEndpoint + '\'' +
      ", tokenEndpoint='" + this.tokenEndpoint + '\'' +
      ", scopesSupported=" + Arrays.toString(this.scopesSupported) +
      '}';
  }
}
