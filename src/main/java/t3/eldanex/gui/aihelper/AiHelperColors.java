/*
 * Theme-dependent colors for the AI helper panels. Each color is picked once, when the class first
 * loads: the dark RGB if ThemeSettings reports a dark theme, otherwise the light one.
 */
package t3.eldanex.gui.aihelper;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;

public class AiHelperColors {

    /**
     * Static final fields keep the colors chosen at class load, so a later theme switch does not
     * change them.
     */
    public static final Color border= ThemeSettings.instance.isDarkTheme() ? ColorUtil.rgb(73, 75, 78) : ColorUtil.rgb(188, 188, 188);
    public static final Color inputBackground = ColorUtil.getColor(ThemeSettings.instance.isDarkTheme() ? new RGB(49, 49, 49) : new RGB(230, 230, 230));
    public static final Color panelBackground = ColorUtil.getColor(ThemeSettings.instance.isDarkTheme() ? new RGB(59, 61, 63) : new RGB(245, 245, 245));
    public static final Color errorForeground = ColorUtil.getColor(ThemeSettings.instance.isDarkTheme() ? new RGB(157,85,85) : new RGB(117,20,12));
}
