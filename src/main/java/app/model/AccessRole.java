/*
 * Defines three access levels, each carrying a short action label and a noun for whoever holds it;
 * Gson reads and writes each constant under its own name through @SerializedName.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public enum AccessRole {
  @SerializedName("ADMIN")
  ADMIN("Manage", "Manager"),

  @SerializedName("READWRITE")
  READWRITE("Edit", "Editor"),

  @SerializedName("READONLY")
  READONLY("View", "Viewer");

  private final String displayName;
  private final String inviteAction;

  AccessRole(String displayName, String inviteAction) {
    this.displayName = displayName;
    this.inviteAction = inviteAction;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getInviteAction() {
    return inviteAction;
  }
}
