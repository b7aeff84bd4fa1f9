/*
 * Kinds of credential change reported to telemetry, each with a lowercase label.
 */
package t3.eldanex.gui.credentials.manager;

public enum CredentialAction {
  CREATE("create"),
  UPDATE("update"),
  REMOVE("remove"),
  ASSIGN("assign");

  final String mode;

  CredentialAction(String str) {
    this.mode = str;
  }
}
