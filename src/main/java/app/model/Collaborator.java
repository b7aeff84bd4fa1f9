/*
 * Models one person a resource is shared with: an email, a user id, an access role and whether
 * they accepted, mapped to JSON through Gson annotations. Only originalEmail, userId and right
 * carry a plain @Expose. The other fields are marked serialize = false, so a Gson that honours
 * @Expose reads them but never writes them. getEmail prefers the actual email over the original
 * one.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Collaborator {

   /**
    * Marked deserialize-only like actualEmail and accepted, so this field can come in from JSON
    * but is left out when the object is written back.
    */
   @Expose(serialize = false)
   @SerializedName("name")
   private String name;

   @Expose
   @SerializedName(value = "originalEmail")
   private String originalEmail;

   @Expose(serialize = false)
   @SerializedName(value = "actualEmail")
   private String actualEmail;

   @Expose
   @SerializedName(value = "userId")
   private String userId;

   /**
    * Stored under the JSON key "right" and exposed through getRight and setRight.
    */
   @Expose
   @SerializedName("right")
   private AccessRole auth;

   @Expose(serialize = false)
   @SerializedName("accepted")
   private boolean status;

   public Collaborator() {
   }

   /**
    * Builds an invite for an email with an empty name. The actual email and user id stay null and
    * accepted stays false until they are set or parsed.
    */
   public Collaborator(final String originalEmail, final AccessRole auth) {
      this.originalEmail = originalEmail;
      this.name = "";
      this.auth = auth;
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public String getOriginalEmail() {
      return originalEmail;
   }

   public void setOriginalEmail(final String originalEmail) {
      this.originalEmail = originalEmail;
   }

   public String getActualEmail() {
      return actualEmail;
   }

   public void setActualEmail(final String actualEmail) {
      this.actualEmail = actualEmail;
   }

   /**
    * Falls back to originalEmail while actualEmail is null. An empty actualEmail is still returned
    * as it is.
    */
   public String getEmail() {
      if (actualEmail == null) { return originalEmail; }
      return actualEmail;
   }

   public String getUserId() {
      return userId;
   }

   public void setUserId(final String value) {
      this.userId = value;
   }

   public AccessRole getRight() {
      return auth;
   }

   public void setRight(final AccessRole right) {
      this.auth = right;
   }


   public boolean isAccepted() {
      return status;
   }

   public void setAccepted(final boolean accepted) {
      this.status = accepted;
   }

}
