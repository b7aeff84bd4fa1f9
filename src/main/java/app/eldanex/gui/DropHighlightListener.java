/*
 * Highlights a drag-and-drop panel while a drag hovers over it. On enter it saves the panel's
 * background, applies the editor selection color and sets the panel's flag. On leave it restores
 * the saved background, recolors the label from the theme's "links" entry with the RGB value
 * given, and clears the flag.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import app.utils.HighlightDropListener;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;

class DropHighlightListener extends HighlightDropListener {
    final DragAndDropComposite panel;

    /**
     * Background seen on the latest dragEnter, kept so that dragLeave can put it back.
     */
    private Color savedBackground;

    DropHighlightListener(DragAndDropComposite panel, Control control,
                          Consumer callback) {
        super(control,callback);
        this.panel = panel;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        savedBackground = panel.getBackground();
        panel.setBackground(ColorUtil.editorSelectionBackground());

        panel.enabledFlag = true;
    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        // The parent's leave handling runs first, and then this class undoes its own highlight.
        super.dragLeave(event);

        panel.setBackground(savedBackground);
        panel.componentLabel.setForeground(Theme.resolveColorFrom(
            "links",ColorUtil.rgb(68,128,234)));

        panel.enabledFlag = false;
    }
}
