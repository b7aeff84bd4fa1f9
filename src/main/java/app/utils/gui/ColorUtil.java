/*
 * Hands out SWT colors from one JFace ColorRegistry owned by a private singleton, so equal RGB
 * values share one Color that callers never dispose. The derived-color helpers (clamping, HSB
 * scaling, blending, averaging, shifting) build a new RGB and pass it through getColor, so their
 * results are cached too. The named colors pick fixed values, system colors or theme lookups by
 * platform or dark-theme setting.
 */
package app.utils.gui;

import java.util.List;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * A registry to provide cached color instances for performance reasons. The
 * registry should be used as often as possible, to minimize the number of
 * instances of {@link Color} that need to be disposed.
 * 
 * <p>
 * Usage:
 * </p>
 * 
 * <pre>
 * Color myColor1 = ColorUtil.getColor(new RGB(5, 120, 58));
 * Color myColor2 = ColorUtil.getColor(new RGB(5, 120, 58));
 * 
 * // these variables both refer to the same Color instance
 * // You don't need to call dispose() on these colors.
 * </pre>
 */
public class ColorUtil {

  private static final ColorUtil INSTANCE = new ColorUtil();

  private final ColorRegistry colorRegistry;

  private ColorUtil() {
    colorRegistry = new ColorRegistry();
  }

  public static Color getColor(RGB rgb) {
    // Each channel is 0 to 255, below 1000, so the packing is unique: RGB(5, 120, 58) gives
    // 5*1000000 + 120*1000 + 58 = 5120058.
    final String key = Integer
        .toString(rgb.red * 1000000 + rgb.green * 1000 + rgb.blue);

    // attempt to get the color from registry
    Color color = INSTANCE.colorRegistry.get(key);

    // if it is not already in the registry, create it...
    if (null == color) {
      INSTANCE.colorRegistry.put(key, rgb);
      color = INSTANCE.colorRegistry.get(key);
    }

    return color;
  }

  public static Color rgb(int r, int g, int b) {
    return getColor(new RGB(r, g, b));
  }

  /**
   * Each channel is pinned to 0..255 first, so (300, -5, 128) yields the cached color for (255, 0,
   * 128).
   */
  public static Color clampedRgb(int r, int g, int b) {
    return rgb(
        Math.max(Math.min(r, 255), 0),
        Math.max(Math.min(g, 255), 0),
        Math.max(Math.min(b, 255), 0)
    );
  }

  /**
   * Only saturation is multiplied. The SWT float RGB constructor rejects saturation outside 0..1,
   * so factor times the current saturation has to stay in that range.
   */
  public static Color scaleSaturation(RGB color, float factor) {
    final float[] hsb = color.getHSB();
    return getColor(new RGB(hsb[0], hsb[1] * factor, hsb[2]));
  }

  public static Color scaleBrightness(RGB color, float factor) {
    final float[] hsb = color.getHSB();
    return getColor(new RGB(hsb[0], hsb[1], hsb[2] * factor));
  }

  /**
   * Returns null unless 0 <= proportion < 1. Each HSB component is mixed as a*(1-p) + b*p, so p =
   * 0.25 takes three quarters from a; hue is mixed as a plain number of degrees.
   */
  public static Color blend(RGB a, RGB b, float proportion) {
    if (proportion < 0 || proportion >= 1) {
      return null;
    }

    final float[] cA = a.getHSB();
    final float[] cB = b.getHSB();

    return getColor(new RGB(
        cA[0] * (1 - proportion) + proportion * cB[0],
        cA[1] * (1 - proportion) + proportion * cB[1],
        cA[2] * (1 - proportion) + proportion * cB[2]
    ));
  }

  public static Color scaleSaturationOf(Color color, float factor) {
    return scaleSaturation(color.getRGB(), factor);
  }

  /**
   * Keeps hue and brightness and cuts saturation to a tenth, e.g. 0.8 becomes 0.08.
   */
  public static Color darken(Color color) {
    return scaleSaturationOf(color, 0.1f);
  }

  /**
   * A null or empty list gives the list-background system color; otherwise each channel is the
   * rounded mean, so red 10 and 11 average to 10.5 and become 11.
   */
  public static Color average(Device d, List<Color> colors) {
    if (colors == null || colors.isEmpty()) {
      return d.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    double cr = 0;
    double cg = 0;
    double cb = 0;

    for (final Color c : colors) {
      cr += c.getRed();
      cg += c.getGreen();
      cb += c.getBlue();
    }

    return getColor(
        new RGB(
            (int) Math.round(cr / colors.size()),
            (int) Math.round(cg / colors.size()),
            (int) Math.round(cb / colors.size())
        )
    );
  }

  public static Color defaultBackground() {
    return rgb(242, 242, 242);
  }

  public static Color selectionBackground() {
    if (Platform2.isMac()) {
      return defaultBackground();
    } else {
      return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    }
  }

  public static Color highlightBackground() {
    if (Platform2.isWindows()) {
      return rgb(193, 225, 255);
    } else {
      return Display.getDefault()
          .getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
    }
  }

  public static Color listBackground() {
    if (Platform2.isWindows() && !ThemeSettings.instance
        .isDarkTheme()) {
      return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
    } else {
      return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    }
  }

  public static Color searchNoMatchBackground() {
    return Theme.resolveColor(
        "search-no-match-background",
        new RGB(233, 212, 212)
    );
  }

  public static Color searchMatchBackground() {
    return rgb(255, 243, 77);
  }

  public static Color black() {
    return rgb(0, 0, 0);
  }

  /**
   * In the dark theme the sign of amount is flipped before it is added to every channel; amount 10
   * on (250, 250, 250) gives (255, 255, 255) after clamping in the light theme and (240, 240, 240)
   * in the dark one.
   */
  public static Color shift(Color c, int amount) {
    if (ThemeSettings.instance.isDarkTheme()) {
      amount *= -1;
    }

    return clampedRgb(
        c.getRed() + amount,
        c.getGreen() + amount,
        c.getBlue() + amount
    );
  }

  public static Color editorSelectionBackground() {
    return Theme.resolveColorFrom("editor-text-selection", rgb(166, 202, 240));
  }

  public static Color textForeground() {
    return Theme.resolveColorFrom(
        "text",
        Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)
    );
  }

  public static Color textForegroundAlt() {
    return Theme.resolveColorFrom(
        "text",
        Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)
    );
  }

}
