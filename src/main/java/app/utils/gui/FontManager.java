/*
 * Supplies fonts in two ways: a lazily read system font family and size, and SWT fonts looked up
 * by FontKeys constant. The per-key defaults are built once at class load from
 * Display.getDefault() and the platform, and user overrides sit in a second map. getFontForDisplay
 * creates one FontRegistry per key and Display on first use, filling it with every default not
 * overridden and then every override; setOverrideFont and resetFonts push later changes into the
 * registries already created. Static fields initialize in text order, so the default table exists
 * before the registry map.
 */
package app.utils.gui;

import com.google.common.base.Strings;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javafx.scene.control.Label;
import javafx.scene.text.Font;

import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import app.utils.ReflectionUtils;
import t3.utils.settings.EditorTextSettings;

public class FontManager {
  /**
   * A null family means the system font has not been read yet; both fields are filled together by
   * loadSystemFont.
   */
  private static String fontFamily;
  private static float fontSize;

  public static float getFontSize() {
    loadSystemFont();
    return fontSize;
  }

  public static String getFontFamily() {
    loadSystemFont();
    return fontFamily;
  }

  /**
   * Runs its lookup only once: after the first call fontFamily is non-null and it returns at once.
   */
  private static void loadSystemFont() {
    if (null != fontFamily) {
      return;
    }

    if (SystemUtils.IS_OS_MAC) {
      try {
        // On macOS the family comes from a reflective static call into the Aqua look-and-feel
        // fonts, while the size is still taken from a JavaFX Label's default font.
        FontUIResource f = (FontUIResource)ReflectionUtils.invokeStatic(
            "com.apple.laf.AquaFonts",
            "getControlTextSmallFont",
            new Object[0]
        );

        fontFamily = f.getFamily();
        fontSize = (float)new Label().getFont().getSize();
      } catch (Exception e) {
        // A failure leaves fontFamily null, so the block below fills both values from a JavaFX
        // Label's default font.
        Logger.error(e, "Could not determine system font. Using AWT fallback.");
      }
    }

    if (null == fontFamily) {
      final Font font = new Label().getFont();
      fontFamily = font.getFamily();
      fontSize = (float)font.getSize();
    }
  }

  /**
   * Built during class initialization, so loading this class reads the default display's system
   * font and, on macOS, the JFace text font.
   */
  private static final Map<FontKeys, FontData[]> defaultFontData = createDefaultFonts();
  private static final Map<FontKeys, FontData[]> overrideFontData = new EnumMap<>(FontKeys.class);

  /**
   * Every FontKeys constant gets an empty Display-to-registry map up front, so
   * registriesByDisplay.get(key) returns a map for any key.
   */
  private static Map<FontKeys, Map<org.eclipse.swt.widgets.Display, FontRegistry>> createRegistryMap() {
    final Map<FontKeys, Map<org.eclipse.swt.widgets.Display, FontRegistry>> map = new EnumMap<>(FontKeys.class);
    for (final FontKeys key: FontKeys.values()) {
      map.put(key, new HashMap<>());
    }
    return map;
  }

  /**
   * Most entries are a single FontData built from the system font's name with a size chosen per
   * platform in the order Windows, Linux, other; DIALOG_TITLE_MAIN_FONT on Linux, for instance, is
   * the system font at 11 bold. The three code-font keys instead use Consolas 10 on Windows,
   * Monospace 9 on Linux and otherwise copy the JFace text font data.
   */
  private static Map<FontKeys, FontData[]> createDefaultFonts() {
    Map<FontKeys, FontData[]> map = new EnumMap<>(FontKeys.class);

    map.put(
        FontKeys.EDITOR_FONT,
        Platform2.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NORMAL)}
            : Platform2.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NORMAL)}
            : JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()
    );

    map.put(
        FontKeys.INLINE_HELP_EXAMPLE_CODE_FONT,
        Platform2.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NORMAL)}
            : Platform2.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NORMAL)}
            : JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()
    );

    map.put(
        FontKeys.EXPLAIN_RENDERING_FONT,
        Platform2.isWindows() ? new FontData[]{new FontData("Consolas", 10, SWT.NORMAL)}
            : Platform2.isLinux() ? new FontData[]{new FontData("Monospace", 9, SWT.NORMAL)}
            : JFaceResources.getFont(JFaceResources.TEXT_FONT).getFontData()
    );

    map.put(
        FontKeys.DIALOG_TITLE_MAIN_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 9 : Platform2.isLinux() ? 11 : 13,
                SWT.BOLD
            )
        }
    );

    map.put(
        FontKeys.DIALOG_TITLE_DESCRIPTION_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 9 : 11,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.BOTTOM_TOOLBAR_LABEL_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 7 : Platform2.isLinux() ? 8 : 10,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.DIALOG_ERROR_MESSAGE_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 9 : 11,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.RADIO_BUTTON_MAIN_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 9 : Platform2.isLinux() ? 11 : 13,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.RADIO_BUTTON_DESCRIPTION_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 9 : 11,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.RADIO_BUTTON_LINK_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 9 : 11,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.RESTART_REQUIRED_LABEL_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 10 : 12,
                SWT.ITALIC
            )
        }
    );

    map.put(
        FontKeys.DISMISSIBLE_DIALOG_TITLE_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 9 : Platform2.isLinux() ? 10 : 13,
                SWT.BOLD
            )
        }
    );

    map.put(
        FontKeys.DISMISSIBLE_DIALOG_SWITCHER_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 8 : 11,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 9 : Platform2.isLinux() ? 10 : 13,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.SPECIAL_INFO_MESSAGE_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 9 : 11,
                SWT.ITALIC
            )
        }
    );

    map.put(
        FontKeys.DIALOG_SWITCH_TO_FREE_TITLE_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 11 : Platform2.isLinux() ? 12 : 15,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 13 : Platform2.isLinux() ? 15 : 17,
                SWT.BOLD
            )
        }
    );

    // On macOS the tab font is fixed at 11; elsewhere it keeps the system font's own height.
    map.put(
        FontKeys.SIDEBAR_TAB_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isMac() ? 11 : Display.getDefault().getSystemFont().getFontData()[0].getHeight(),
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.HIGHLIGHT_TITLE,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 11: Platform2.isLinux() ? 12 : 15,
                SWT.BOLD
            )
        }
    );

    // Only two sizes here: 10 on macOS and 8 on every other platform.
    map.put(
        FontKeys.PREFERENCES_USER_PROFILE_SUBTITLE,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isMac() ? 10: 8,
                SWT.NORMAL
            )
        }
    );

    map.put(
        FontKeys.TEAMSHARING_EMAIL_FONT,
        new FontData[]{
            new FontData(
                Display.getDefault().getSystemFont().getFontData()[0].getName(),
                Platform2.isWindows() ? 8 : Platform2.isLinux() ? 9 : 11,
                SWT.NORMAL
            )
        }
    );

    return map;
  }

  private static final Map<FontKeys, Map<org.eclipse.swt.widgets.Display, FontRegistry>> registriesByDisplay
      = createRegistryMap();

  /**
   * The override is remembered for registries created later, and written into each registry
   * already made for this key, under the key's enum name.
   */
  public static void setOverrideFont(FontKeys key, FontData fontData) {
    overrideFontData.put(key, new FontData[]{fontData});
    if (registriesByDisplay.containsKey(key)) {
      for (FontRegistry reg : registriesByDisplay.get(key).values()) {
        reg.put(key.name(), new FontData[]{fontData});

      }
    }
  }

  /**
   * Drops every override and puts the default fonts back into the registries already created.
   */
  public static void resetFonts() {
    overrideFontData.clear();
    // Every registry, for every key and display, gets every default entry again, replacing any
    // override it held.
    for (Map<org.eclipse.swt.widgets.Display, FontRegistry> map : registriesByDisplay.values()) {
      for (FontRegistry reg : map.values()) {
        for (Entry<FontKeys, FontData[]> e : defaultFontData.entrySet()) {
          reg.put(e.getKey().name(), e.getValue());
        }
      }
    }
  }

  /**
   * Builds a fresh registry on each call holding only this key's default, so overrides are ignored
   * and the registry is not stored in registriesByDisplay.
   */
  public static org.eclipse.swt.graphics.Font createFont(FontKeys key, org.eclipse.swt.widgets.Display d) {
    FontRegistry reg = new FontRegistry(d);
    reg.put(key.name(), defaultFontData.get(key));
    return reg.get(key.name());
  }

  /**
   * Looks up the registry for this key and display; on first use for the pair it creates one
   * holding all keys, defaults first and then overrides, and stores it, so later calls return the
   * same Font from the same registry.
   */
  public static org.eclipse.swt.graphics.Font getFontForDisplay(FontKeys key, org.eclipse.swt.widgets.Display d) {
    final Map<org.eclipse.swt.widgets.Display, FontRegistry> map = registriesByDisplay.get(key);

    final FontRegistry r;
    if (map.containsKey(d)) {
      r = map.get(d);
    } else {
      r = new FontRegistry(d);

      // put default font data first
      for (Entry<FontKeys, FontData[]> e : defaultFontData.entrySet()) {
        FontKeys key2 = e.getKey();
        if (overrideFontData.containsKey(key2)) {
          continue;
        }
        FontData[] value = e.getValue();
        r.put(key2.name(), value);
      }

      // put override font data second, to make sure that it is not overridden
      for (Entry<FontKeys, FontData[]> e : overrideFontData.entrySet()) {
        FontKeys key2 = e.getKey();
        final FontData[] value = e.getValue();
        r.put(key2.name(), value);
      }

      map.put(d, r);
    }

    // The font is fetched by the key's enum name, the same name used by every put above.
    return r.get(key.name());
  }

  /**
   * Reads the editor font name, style and height from the settings and turns them into an
   * EDITOR_FONT override.
   */
  public static void applyEditorFontPreference() {
    EditorTextSettings settings = EditorTextSettings.getInstance();
    final String fontName = settings.getEditorFontName();
    final int fontStyle = settings.getEditorFontStyle();
    final int fontHeight = settings.getEditorFontHeight();

    // A null or blank name, or a negative style or height, leaves the current editor font
    // unchanged; note FontData takes height before style.
    if (!Strings.nullToEmpty(fontName).trim().isEmpty() && (fontStyle >= 0 && fontHeight >= 0)) {
      setOverrideFont(FontKeys.EDITOR_FONT, new FontData(fontName, fontHeight, fontStyle));
    }
  }
}
