package t3.utils.gui.theming;

import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.ReflectionUtils;
import app.utils.gui.ColorUtil;

/**
 * Theme settings.
 * 
 */
public class ThemeSettings {

  private String themeFile;
  private String quickstartCss;
  private String tutorialCss;
  private String webpagesCss;
  private ThemeMode theme;
  private String typeIconDir;
  private String spinnerDir;
  private String notificationIconDir;

  public static ThemeSettings instance = new ThemeSettings();

  /**
   * Sets the current theme.
   * 
   * @param theme the current theme
   */
  public synchronized void setTheme(ThemeMode theme) {

    if (theme != null) {
      this.theme = theme;
    } else {
      this.theme = ThemeMode.system_theme;
    }
  }

  /**
   * Detects the current theme from the operating system.
   * 
   * @return the current theme
   */
  public synchronized ThemeMode detectTheme() {
    return Display.isSystemDarkTheme() ? ThemeMode.dark_theme : ThemeMode.native_theme;
  }

  /**
   * Applies the current theme.
   * 
   * @param display the SWT display
   */
  public void applyTheme(Display display) {

    // Wipes all earlier theme state and re-registers the default aliases first, so that a theme
    // switch never keeps values from the previous JSON.
    Theme.clear();
    ThemeRegistrar.registerDefaultAliases(Theme.current);

    try {
      // A null or system_theme value is resolved once here and overwritten with the detected mode,
      // so after this call theme is only ever dark_theme or native_theme.
      if (theme == null || theme == ThemeMode.system_theme) {
        theme = detectTheme();
      }

      switch (theme) {
        case dark_theme:
          themeFile = Platform2.isLinux() ? "t3/utils/gui/dark-theme-linux.json" : "t3/utils/gui/dark-theme.json";
          quickstartCss = "/t3/eldanex/quickstart/styles/dark-theme.css";
          tutorialCss = "/t3/eldanex/3ttutorial/styles/dark-theme.css";
          webpagesCss = "/t3/eldanex/webpages/styles/dark-theme.css";
          typeIconDir = "t3/utils/type-icon-sets/dark/";
          spinnerDir = "/t3/utils/gifs/spinners/dark/";
          notificationIconDir = "t3/utils/notification-panel-icon-sets/dark/";
          break;
        // Every mode other than dark_theme, including native_theme, falls back to the light
        // resources.
        default:
          themeFile = "t3/utils/gui/native-theme.json";
          quickstartCss = "/t3/eldanex/quickstart/styles/native-theme.css";
          tutorialCss = "/t3/eldanex/3ttutorial/styles/native-theme.css";
          webpagesCss = "/t3/eldanex/webpages/styles/native-theme.css";
          typeIconDir = "t3/utils/type-icon-sets/light/";
          spinnerDir = "/t3/utils/gifs/spinners/light/";
          notificationIconDir = "t3/utils/notification-panel-icon-sets/light/";
          break;
      }

      Logger.info("Loading theme file at '" + themeFile + "'.");
      // A missing resource or unreadable JSON is only logged, and setup continues with the default
      // aliases. The resource paths above are already switched at that point.
      Theme.current.applyJson(Resources.toString(Resources.getResource(themeFile), StandardCharsets.UTF_8));
    } catch (IOException e) {
      Logger.error(e, "Could not load theme resource.");
    }

    // Runs even when loading failed, so widgets are still refreshed and the platform appearance is
    // still set.
    ThemeRegistrar.installRefreshListener(display);

    applyAppearance(display);
    applyWindowsDarkMode(display);
  }

  /**
   * Returns whether the theme is applied.
   * 
   * @return whether the theme is applied
   */
  public boolean isThemeApplied() {
    // This needs both a set mode and a dark result from Theme, so a failed or light load reports
    // false.
    return theme != null && Theme.isDarkTheme();
  }

  /**
   * Returns whether the platform's own look is used, that is no theme is applied.
   * 
   * @return whether no theme is applied
   */
  public boolean isNativeTheme() {
    return !isThemeApplied();
  }

  /**
   * Returns whether a dark theme is applied.
   * 
   * @return whether a dark theme is applied
   */
  public boolean isDarkTheme() {
    // Only checks the mode and not whether loading succeeded. Before applyTheme, a system_theme
    // mode counts as dark.
    return theme != null && theme != ThemeMode.native_theme;
  }

  /**
   * Returns the directory for one of the icon sets (dark or light, depending on the theme).
   * 
   * @return the directory for the type icon set (dark or light, depending on the theme)
   */
  public String getTypeIconDir() {
    return typeIconDir;
  }
  
  /**
   * Returns the stylesheet for quickstart pages (dark or light, depending on the theme).
   * 
   * @return the stylesheet for quickstart pages (dark or light, depending on the theme)
   */
  public String getQuickstartCss() throws IOException {
    // The paths start with "/", so they resolve from the classpath root rather than this package.
    // Before applyTheme the path is null.
    return IOUtils.toString(getClass().getResourceAsStream(quickstartCss), StandardCharsets.UTF_8);
  }
  
  /**
   * Returns the stylesheet for tutorial pages (dark or light, depending on the theme).
   * 
   * @return the stylesheet for tutorial pages (dark or light, depending on the theme)
   */
  public String getTutorialCss() throws IOException {
    return IOUtils.toString(getClass().getResourceAsStream(tutorialCss), StandardCharsets.UTF_8);
  }
  
  
  /**
   * Returns the stylesheet for the webpages (dark or light, depending on the theme).
   * 
   * @return the stylesheet for the webpages (dark or light, depending on the theme)
   */
   public String getWebpagesCss() throws IOException {
    return IOUtils.toString(getClass().getResourceAsStream(webpagesCss), StandardCharsets.UTF_8);
  }
  
  /**
   * Returns the directory for the spinners (dark or light, depending on the theme).
   * 
   * @return the directory for the spinners (dark or light, depending on the theme)
   */
  public String getSpinnerDir() {
    return spinnerDir;
  }
  
  /**
   * Returns the directory for the notification icons (dark or light, depending on the theme).
   * 
   * @return the directory for the notification icons (dark or light, depending on the theme)
   */
  public String getNotificationIconDir() {
    return notificationIconDir;
  }
  
  /**
   * Returns 32 if the theme is applied, otherwise 0.
   * 
   * @return the icon offset
   */
  public int getIconOffset() {
    // The 32 shifts into the dark half of the icon set, for example index 5 becomes 37.
    int offset = 0;
    if (isThemeApplied()) {
      offset = 32;
    }
    return offset;
  }

  /**
   * Sets the appearance of the application components.
   * 
   * @param display the SWT display
   */
  private void applyAppearance(Display display) {
    try {
      // After applyTheme, theme is never system_theme, so in practice this reduces to theme ==
      // dark_theme.
      boolean dark = theme == ThemeMode.dark_theme || theme == ThemeMode.system_theme && Display.isSystemDarkTheme();
      switch(Platform2.get()) {
        case MAC: {
          // Called by reflection, so that the code still links against SWT builds without
          // Display.APPEARANCE. Index 0 is taken for dark and 1 for light, which depends on the
          // enum's declared order.
          ReflectionUtils.invokeMethod(Display.class.getCanonicalName(), display, "setAppAppearance", new Object[] {Class.forName("org.eclipse.swt.widgets.Display$APPEARANCE").getEnumConstants()[dark ? 0 : 1]});
          break;
        }
        case LINUX: {
          // A failing reflective call is only logged. It never aborts applyTheme.
          ReflectionUtils.invokeMethod("org.eclipse.swt.internal.gtk.OS", display, "setDarkThemePreferred", new Object[] { dark });
          break;
        }
        default:
          break;
      }
    } catch (Exception e) {
      Logger.error(e, "Unable to set the appearance of the application components");
    }
  }

  /**
   * Sets SWT's Win32 dark-mode switches on the display. These keys only take effect for widgets
   * created afterwards.
   */
  private void applyWindowsDarkMode(Display display) {
    if (Platform2.isWindows() && (theme == ThemeMode.dark_theme || Display.isSystemDarkTheme() && theme == ThemeMode.system_theme)) {
      display.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", Boolean.TRUE);
      // Reads the colours from the aliases that the theme JSON just loaded, so this must run after
      // applyJson.
      display.setData("org.eclipse.swt.internal.win32.menuBarForegroundColor", Theme.aliasColor("text"));
      display.setData("org.eclipse.swt.internal.win32.menuBarBackgroundColor", Theme.aliasColor("alternate-background"));
      display.setData("org.eclipse.swt.internal.win32.menuBarBorderColor", Theme.aliasColor("alternate-background"));
      display.setData("org.eclipse.swt.internal.win32.all.use_WS_BORDER", Boolean.TRUE);
      display.setData("org.eclipse.swt.internal.win32.Label.disabledForegroundColor", ColorUtil.rgb(112, 112, 112));
      display.setData("org.eclipse.swt.internal.win32.Combo.useDarkTheme", Boolean.TRUE);
      display.setData("org.eclipse.swt.internal.win32.ProgressBar.useColors", Boolean.TRUE);
      display.setData("org.eclipse.swt.internal.win32.useShellTitleColoring", Boolean.TRUE);
      display.setData("org.eclipse.swt.internal.win32.Text.useDarkThemeIcons", Boolean.TRUE);
    }
  }

  // The names other screens ask the theme state by.

}
