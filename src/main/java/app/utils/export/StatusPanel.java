/*
 * Warning line built as a CLabel with an icon inside a GridData-laid-out parent; while hidden it
 * is left out of the layout so it takes no space. It starts hidden. showMessage and hide each set
 * both visibility and the GridData exclude flag, then lay out the parent again.
 */
package app.utils.export;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class StatusPanel {

    private CLabel label;
    private Composite parent;

    public StatusPanel(Composite parent, int style) {

        this.parent = parent;
        this.label = new CLabel(parent, style);
        this.label.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
        // Fixed height of 20; the casts in showMessage and hide assume this builder yields
        // GridData.
        this.label.setLayoutData(LayoutDataBuilder.create().grab(false, false).size(SWT.DEFAULT, 20).alignment(SWT.FILL, SWT.BEGINNING).build());
        this.label.setImage(IconRegistry2.getIcon(GuiIcon.Warning));
        hide();
    }

    public void showMessage(String msg) {
        // Null or empty text is ignored and leaves the panel as it was, so hiding needs hide.
        if(Strings.isNullOrEmpty(msg)) {
            return;
        }

        this.label.setText(msg);
        this.label.setEnabled(true);
        this.label.setVisible(true);
        // Redraws pending areas of the parent at once, before the relayout below.
        this.parent.update();
        ((GridData) this.label.getLayoutData()).exclude = false;
        relayout();

    }

    public void hide() {
        // Once the label is disposed, hide returns without touching it; isShowing then reports
        // false.
        if(SwtUtils.isWidgetDisposedOrNull(this.label)) {
            return;
        }
        this.label.setVisible(false);
        ((GridData) this.label.getLayoutData()).exclude = true;
        relayout();
    }

    public boolean isShowing() {
        if(SwtUtils.isWidgetDisposedOrNull(this.label)) {
            return false;
        }

        return this.label.isVisible();
    }

    private void relayout() {
        if(SwtUtils.isWidgetDisposedOrNull(this.parent)) {
            return;
        }

        this.parent.layout(true, true);
    }
}
