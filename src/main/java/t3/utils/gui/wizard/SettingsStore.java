/*
 * Enumerates the three values LEFT, RIGHT and NONE, with no fields or methods.
 */
package t3.utils.gui.wizard;

public enum SettingsStore
{
    LEFT,
    RIGHT,
    NONE,
    ;
}
