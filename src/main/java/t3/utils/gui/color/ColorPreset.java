/*
 * Fixed palette of named colors that a row can be set to, each with a light-theme RGB, a
 * dark-theme RGB and an icon looked up on demand. getRGB picks between the two RGBs by the global
 * theme setting at call time. toMap stores only the constant name, so a saved preset follows theme
 * changes. getMatchingPresetForColor does the reverse lookup from an RGB.
 */
package t3.utils.gui.color;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;

public enum ColorPreset implements ColorSpec {    
    NONE("None",
            new RGB(36, 36, 36),    //    black
            new RGB(223, 223, 223), // white
            () -> IconRegistry2.getIcon(GuiIcon.ColorNone)
            ),
    RED(   "Red",
            new RGB(211, 47, 39), 
            new RGB(235, 109, 109), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorRed)),
    BROWN( "Brown", 
            new RGB(173, 90, 28), 
            new RGB(199, 127, 87), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorBrown)),
    GREEN( "Green", 
            new RGB(1, 131, 14), 
            new RGB(85, 170, 64), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorGreen)),
    TURQUOISE( "Turquoise", 
            new RGB(0, 127, 95), 
            new RGB(39, 199, 158), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorTurquoise)),
    BLUE( "Blue", 
            new RGB(67, 97, 238), 
            new RGB(78, 150, 216), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorBlue)),
    VIOLET( "Violet", 
            new RGB(97 - 3, 86 - 2, 131 + 11), 
            new RGB(163, 132, 229), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorViolet)),
    PURPLE( "Purple",
            new RGB(177, 49, 205),  
            new RGB(228, 108, 255), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorPurple)),    
    PINK( "Pink",    
            new RGB(204, 16, 177), 
            new RGB(242, 85, 179), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorPink)),
    GREY(  "Grey",     
            new RGB(153, 153, 153),
            new RGB(170, 170, 170), 
            () -> IconRegistry2.getIcon(GuiIcon.ColorGrey));    
    
    private String description;
    private RGB lightModeRGB;
    private RGB darkModeRGB;
    /**
     * The icon is fetched through this supplier on each getIcon call rather than when the enum is
     * initialized, so the registry is only touched when an icon is needed.
     */
    private Supplier iconSupplier;
    
    private ColorPreset(String description, 
                        RGB lightModeRGB, 
                        RGB darkModeRGB, 
                        Supplier iconSupplier) {
        this.description = description;
        this.lightModeRGB = lightModeRGB;
        this.darkModeRGB = darkModeRGB;
        this.iconSupplier = iconSupplier;
    }
    
    @Override
    public RGB getRGB() {        
        // Evaluated on every call, so switching theme recolors every row holding a preset without
        // rewriting it. For example, GREEN yields 1,131,14 in light mode and 85,170,64 in dark
        // mode.
        if (ThemeSettings.instance.isDarkTheme()) {
            return darkModeRGB;
        } else {
            return lightModeRGB;
        }
    }
    
    @Override
    public String getDescription() {
        return description;
    }
    
    @Override
    public Image getIcon() {
        return (Image) iconSupplier.get();
    }
    
    @Override
    public boolean isPreset() {
        return true;
    }
    
    @Override
    public Map toMap() {
        Map map = new HashMap();
        // Only the enum name is written, e.g. {preset=RED}; the RGB values are not saved.
        map.put("preset", name());
        return map;
    }
    
    /**
     * Compares against the current theme's RGB only, so 235,109,109 matches RED in dark mode but
     * nothing in light mode. Returns null when no preset matches, and the first match in
     * declaration order wins.
     */
    public static ColorPreset getMatchingPresetForColor(RGB rgb) {
        for (ColorPreset preset: values()) {
            if (preset.getRGB().equals(rgb)) {
                return preset;
            }
        }
        return null;
    }
}
