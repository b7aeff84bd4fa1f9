/*
 * Builds SWT menus for choosing a color: a cascade item opens a submenu with a default entry, one
 * entry per ColorPreset and a custom entry, split by separators. Each entry's listener gets the
 * caller's Consumer<Color>, and the custom entry's listener also gets the Supplier of the current
 * color and the menu.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import t3.utils.gui.color.ColorPreset;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Reusable color menu utilities.
 */
public class ColorMenus {
    private ColorMenus() {
    }

    public static Image getPickerIcon() {
        return IconRegistry2.getIcon(GuiIcon.ColorPicker);
    }

    /**
     * Create a fill menu (which has nested menu options in it)
     */
    public static ActionMenuItem createColorMenu(Menu menu, Consumer<Color> contextSetter, Supplier<Color> currentColor, String defaultText) {
        // The CASCADE style lets this item own the nested menu attached below.
        ActionMenuItem fillItem = new ActionMenuItem(menu, SWT.CASCADE);
        fillItem.setText("Choose Color");
        fillItem.setImage(getPickerIcon());
        // The submenu is created as a drop-down of the outer menu.
        Menu fillMenu = new Menu(menu);
        fillItem.setMenu(fillMenu);
        populateColorMenu(fillMenu, contextSetter, currentColor, defaultText);
        return fillItem;
    }

    public static ActionMenuItem createColorMenu(Menu menu, Consumer<Color> contextSetter, Supplier<Color> currentColor) {
        // The default entry is labelled "Default".
        return createColorMenu(menu, contextSetter, currentColor, "Default");
    }

    /**
     * Populate a color menu with preset and custom fill types
     */
    public static void populateColorMenu(Menu menu, Consumer<Color> contextSetter, Supplier<Color> currentColor, String defaultText) {
        ActionMenuItem defaultFillItem = new ActionMenuItem(menu, SWT.PUSH);
        defaultFillItem.setText(defaultText);
        defaultFillItem.addSelectionListener(new DefaultColorSelectionListener(contextSetter));

        new MenuItem(menu, SWT.SEPARATOR);

        for (ColorPreset cp : ColorPreset.values()) {
            // Each preset gets one Color, looked up through ColorUtil by its RGB and captured by
            // that item's listener.
            Color color = ColorUtil.getColor(cp.getRGB());
            ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText(cp.getDescription());
            item.addSelectionListener(new ConsumerSelectionListener(contextSetter, color));
            item.setImage(cp.getIcon());
        }

        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem customFillItem = new MenuItem(menu, SWT.PUSH);
        customFillItem.setText("Custom");
        customFillItem.setImage(ColorMenus.getPickerIcon());

        // Unlike the presets, this listener gets the menu and the current-color supplier as well
        // as the setter.
        customFillItem.addSelectionListener(new CustomColorSelectionListener(menu, currentColor, contextSetter));
    }
}
