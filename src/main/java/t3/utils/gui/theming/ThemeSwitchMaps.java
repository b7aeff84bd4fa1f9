/*
 * Holds lookup tables that turn Platform2 and ThemeMode constants into small case numbers, indexed
 * by each constant's ordinal and filled once at class initialization.
 */
package t3.utils.gui.theming;

import app.utils.Platform2;

/*
 * Ordinal lookup tables for switches over Platform2 and ThemeMode.
 */
class ThemeSwitchMaps {
  static final int[] $SwitchMap$t3$utils$gui$theming$ThemeMode;
  /**
   * Sized to the enum's constant count, so every ordinal is a valid index; a constant not set
   * below keeps the value 0.
   */
  static final int[] $SwitchMap$t3$utils$Platform2 = new int[Platform2.values().length];

  static {
    // Each assignment has its own try, so a constant missing at run time, which throws
    // NoSuchFieldError, leaves only its own entry at 0.
    try {
      $SwitchMap$t3$utils$Platform2[Platform2.MAC.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$t3$utils$Platform2[Platform2.LINUX.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$t3$utils$gui$theming$ThemeMode = new int[ThemeMode.values().length];
    try {
      $SwitchMap$t3$utils$gui$theming$ThemeMode[ThemeMode.dark_theme.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$t3$utils$gui$theming$ThemeMode[ThemeMode.native_theme.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
  }
}
