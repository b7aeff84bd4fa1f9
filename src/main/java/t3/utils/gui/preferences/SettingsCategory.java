/*
 * A settings category, giving an internal name and a display string.
 */
package t3.utils.gui.preferences;

public interface SettingsCategory {
    String getCategoryName();
    String getDisplayString();
}
