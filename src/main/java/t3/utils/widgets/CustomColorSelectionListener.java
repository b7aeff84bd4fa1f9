package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ColorUtil;

/**
 * The "Custom" entry of a color menu: lets the user pick any color, starting from the current one.
 * Cancelling the picker changes nothing.
 */
class CustomColorSelectionListener extends SelectionAdapter {
    final Menu menu;
    final Supplier<Color> currentColor;
    final Consumer<Color> contextSetter;

    CustomColorSelectionListener(Menu menu, Supplier<Color> currentColor, Consumer<Color> contextSetter) {
        this.menu = menu;
        this.currentColor = currentColor;
        this.contextSetter = contextSetter;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ColorDialog dialog = new ColorDialog(menu.getShell());
        // Without a supplier, or with a disposed color, the picker opens on its own default.
        Color current = currentColor == null ? null : currentColor.get();
        // getRGB throws on a disposed color, hence the check.
        if (current != null && !current.isDisposed()) {
            dialog.setRGB(current.getRGB());
        }
        RGB rgb = dialog.open();
        // open() returns null when the picker is cancelled, and then nothing is set.
        if (rgb != null) {
            contextSetter.accept(ColorUtil.getColor(rgb));
        }
    }
}
