/*
 * Declares one check that decides whether a given StyledNode matches.
 */
package t3.utils.gui.theming;

public interface ThemeMatcher {
  boolean matches(StyledNode childNode);
}
