/*
 * Color option holding an arbitrary RGB chosen by the user. Unlike presets, it ignores the theme,
 * always shows the color-picker icon and is described as Custom.
 */
package t3.utils.gui.color;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class CustomColor implements ColorSpec {
    private RGB rgb;    
    private static final Supplier iconSupplier = 
            () -> IconRegistry2.getIcon(GuiIcon.ColorPicker);
    
    public CustomColor(RGB rgb) {
        this.rgb = rgb;
    }
    
    @Override
    public RGB getRGB() {
        return this.rgb;
    }
    
    @Override
    public String getDescription() {
        return "Custom";
    }
    
    @Override
    public Image getIcon() {
        return (Image) iconSupplier.get();
    }
            
    @Override
    public boolean isPreset() {
        return false;
    }
    
    @Override
    public Map toMap() {
        Map map = new HashMap();
        // Stores the SWT RGB object itself under rgb. isPreset returning false is what ticks the
        // editor's Custom menu item for this option.
        map.put("rgb", rgb);
        return map;
    }
}
