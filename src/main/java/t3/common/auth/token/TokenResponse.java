/*
 * Jackson binding for a token endpoint's JSON reply that maps the snake_case names to fields and
 * ignores any other fields.
 */
package t3.common.auth.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {
  @JsonProperty("id_token")
  private String idToken;
  @JsonProperty("refresh_token")
  private String refreshToken;
  @JsonProperty("access_token")
  private String accessToken;
  /**
   * The lifetime in seconds, as OAuth token replies define it; it stays 0 when the field is
   * absent, and so does ext_expires_in.
   */
  @JsonProperty("expires_in")
  private int expiresIn;
  @JsonProperty("ext_expires_in")
  private int extExpiresIn;

  public String getAccessToken() {
    return this.accessToken;
  }

  public int getExpiresIn() {
    return this.expiresIn;
  }

  public String getRefreshToken() {
    return this.refreshToken;
  }

  public String getIdToken() {
    return this.idToken;
  }

  public int getExtExpiresIn() {
    return this.extExpiresIn;
  }
}
