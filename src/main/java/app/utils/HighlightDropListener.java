package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.ColorUtil;
import app.utils.gui.FilterTextBox;
import t3.utils.gui.theming.ThemeSettings;

/**
 * A specialized drop listener which will highlight a control when an object
 * is hovering over it.
 */
public class HighlightDropListener extends DropListenerBase {

    /** The control to highlight while being dragged over. */
    protected Control control;

    /**
     * Create a listener that wraps the given listener,
     * highlighting the given control during the drag event.
     *
     * @param c The control to highlight
     * @param consumer The delegated consumer to run.
     */
    public HighlightDropListener(Control c, Consumer consumer) {
        super(consumer);
        control = c;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Only text drags highlight the control. A control that is already disposed is skipped,
        // since setting colors on it would throw.
        if (TextTransfer.getInstance().isSupportedType(event.currentDataType)
                && !control.isDisposed()) {
            Color bg = ColorUtil.editorSelectionBackground();
            Color fg = ColorUtil.textForeground();
            applyColors(control, bg, fg, true);
        }
    }

    @Override
    public void dragLeave(DropTargetEvent e) {
        if (!control.isDisposed()) {
            // Colors are restored from the parent, so dragLeave assumes the control has a parent.
            Color bg = control.getParent().getBackground();
            Color fg = control.getParent().getForeground();
            applyColors(control, bg, fg, true);
        }
    }

    /**
     * Applies colors to the control.
     *
     * @param control The control to apply
     * @param bg The background color.
     * @param fg The foreground color.
     * @param recurse Whether to apply to the direct children as well.
     */
    protected void applyColors(Control control, Color bg, Color fg, boolean recurse) {
        if (control instanceof Composite || control instanceof Label) {
            control.setBackground(bg);
            control.setForeground(fg);
        }

        // The recursive call passes false, so only the control and its direct children are
        // recolored.
        if (recurse && control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (child.isDisposed()) {
                    continue;
                }
                // Filter text boxes keep their colors in the dark theme on macOS
                if (!Platform2.isMac()
                        || !ThemeSettings.instance.isDarkTheme()
                        || !(child instanceof FilterTextBox)) {
                    applyColors(
                            child,
                            bg,
                            fg,
                            false);
                }
            }
        }
    }
}
