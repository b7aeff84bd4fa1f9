/*
 * On selection, opens a color dialog over the menu's shell, preset to the color the supplier
 * returns, and hands the picked color, converted by ColorUtil, to the consumer. Cancelling only
 * logs, and the consumer is not called.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import app.utils.gui.ColorUtil;

class ColorChooserSelectionListener extends SelectionAdapter {
    final Menu menu;
    /**
     * Raw Supplier whose value is cast to Color, so it must supply a Color or null.
     */
    final Supplier colorSupplier;
    final Consumer colorConsumer;

    ColorChooserSelectionListener(final Menu menu, final Supplier colorSupplier, final Consumer colorConsumer) {
        this.menu = menu;
        this.colorSupplier = colorSupplier;
        this.colorConsumer = colorConsumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        super.widgetSelected(event);

        final ColorDialog cd = new ColorDialog(menu.getShell());

        // With no supplier or a null color, the dialog opens with its own default color.
        if (colorSupplier != null && colorSupplier.get() != null) {
            cd.setRGB(((Color) colorSupplier.get()).getRGB());
        }

        // Blocks until the dialog closes; a null result means it was cancelled.
        RGB newColor = cd.open();

        if (newColor != null) {
            Logger.debug("selected color: " + newColor.toString());

            // The consumer receives a Color from ColorUtil for the picked RGB, not the RGB itself.
            colorConsumer.accept(ColorUtil.getColor(newColor));
        } else {
            Logger.debug("no color selected");
        }
    }
}
