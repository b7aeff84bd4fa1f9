/*
 * A Gson-serialised team participant that wraps a ShareUser with the member's full name and team.
 * It can be turned into a Collaborator.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * Stores information of a sharing participant.
 */
public class TeamMember {

  @Expose
  @SerializedName("user")
  private ShareUser user;

  @Expose
  @SerializedName("fullName")
  private String fullName;

  @Expose
  @SerializedName("teamName")
  private String teamName;

  @Expose
  @SerializedName("teamId")
  private String teamId;


  public ShareUser getUser() {
    return user;
  }


  public void setUser(final ShareUser user) {
    this.user = user;
  }


  public String getFullName() {
    return fullName;
  }


  public void setFullName(final String fullName) {
    this.fullName = fullName;
  }


  public String getTeamName() {
    return teamName;
  }

  public void setTeamName(final String teamName) {
    this.teamName = teamName;
  }


  public String getTeamId() {
    return teamId;
  }


  public void setTeamId(final String teamId) {
    this.teamId = teamId;
  }


  /**
   * Converts the team member to a collaborator.
   *
   * @return Collaborator
   */
  public Collaborator toSharedConnection() {
    // Copies the user's e-mail into both the original and actual e-mail. user must be non-null, or
    // this throws NullPointerException.
    final Collaborator collaborator = new Collaborator();
    collaborator.setOriginalEmail(user.getEmail());
    collaborator.setActualEmail(user.getEmail());
    collaborator.setUserId(user.getUserId());
    collaborator.setName(fullName);

    return collaborator;
  }

  @Override
  public String toString() {
    // A blank or null full name shows only the e-mail. Otherwise a name such as X is shown as "X
    // (" followed by the e-mail and ")".
    if (StringUtils.isBlank(fullName)) {
      return user.getEmail();
    }
    return fullName + " (" + user.getEmail() + ")";
  }
}
