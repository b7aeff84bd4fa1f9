/*
 * A Gson-serialised sharing participant; only the @Expose fields are written, under the keys
 * "email" and "userId".
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user taking part in sharing, identified by e-mail and user id.
 */
public class ShareUser {

  @Expose
  @SerializedName("email")
  private String email;

  @Expose
  @SerializedName("userId")
  private String userId;

  /**
   * Leaves userId null until it is set separately.
   */
  public ShareUser(final String email) {
    this.email = email;
  }

  public ShareUser(final String email, final String userId) {
    this.email = email;
    this.userId = userId;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(final String email) {
    this.email = email;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(final String userId) {
    this.userId = userId;
  }

}
