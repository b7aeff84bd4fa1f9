/*
 * Lazy tree item that shows a Throwable as an inactive entry, with text from ExceptionMessages, a
 * warning icon and a red foreground.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.eldanex.gui.AppWindow;
import app.utils.ExceptionMessages;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ErrorItem extends LazyTreeItem {

    private final Throwable error;

    public ErrorItem(LazyTreeItem parent, Throwable error) {
        super(parent);
        this.error = error;
    }

    @Override
    public String getText() {
        return ExceptionMessages.describe(this.error);
    }

    @Override
    public Image getImage() {
        return IconRegistry2.getIcon(GuiIcon.Warning);
    }

    @Override
    public Color getForeground() {
        // The red is a system colour of the application shell's display, so it must not be
        // disposed.
        return AppWindow.getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
    }

    @Override
    public boolean isActive() {
        return false;
    }

}
