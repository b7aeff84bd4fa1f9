/*
 * Wizard steps shown in the sidebar, each with its display text. fromString maps a page name back
 * to its step by exact text match.
 */
package t3.eldanex.gui.activation;

import java.util.Arrays;
import java.util.Objects;

public enum WizardStep {
  Eula("EULA"),
  ProductActivation("Product activation"),
  LoginPage("Login / Registration"),
  Finish("Finish");

  private final String text;

  WizardStep(String text) {this.text = text;}

  public String getText() {
    return text;
  }

  public static WizardStep fromString(String text) {
    // Returns null for null or unknown text, because every step text is non-null and no match
    // leaves the stream empty.
    return Arrays.stream(WizardStep.values()).filter((step) -> Objects.equals(step.text, text)).findFirst().orElse(null);
  }

}
