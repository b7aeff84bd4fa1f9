/*
 * Base for sidebar tab widgets that paint their own border and background from a selection state.
 * A tab counts as selected when its own flag is set or the supplier returns true;
 * updateBackground, the paint listener and the hover listener all use this test. setSelected
 * stores the flag and recolours the tab, and setBackground passes the colour on to direct
 * children.
 */
package t3.eldanex.gui.popup;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistrar;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class SidebarTab extends Composite {

    public SidebarTab(Composite parent, Supplier selectedSupplier, int style) {
        super(parent, style);

        this.selectedSupplier = selectedSupplier;

        setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 1, 1, 1).build());
        setCursor(handCursor);

        addMouseTrackListener(createMouseTrackAdapter());

        // draws the tab border according to its selection state
        addPaintListener((e) -> {
            // The border flags depend on whether the tab sits directly in the task bar's
            // connections area: the first flag is true when the tab is selected and not there, or
            // unselected and there.
            boolean isInMainComposite = parent == AppWindow.getInstance().getTaskBar().getConnectionsArea();
            // The supplier must return a Boolean; the cast unboxes it, so a null result throws.
            boolean isSelected = selected || (boolean) this.selectedSupplier.get();
            SwtUtils.drawBorder(e.gc, this, Theme.resolveColorFrom(
                    "smooth-border",
                    Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                    (isSelected && !isInMainComposite) || (!isSelected && isInMainComposite),
                    isSelected,
                    false,
                    !isSelected);
        });

    }

    /**
     * Field initializers run after super and before the rest of the constructor body, so the
     * cursor exists when setCursor uses it.
     */
    protected final Cursor handCursor = new Cursor(SwtUtils.getDisplay(), SWT.CURSOR_HAND);

    protected boolean selected;

    protected Supplier selectedSupplier;

    protected MouseTrackAdapter createMouseTrackAdapter() {
        return new TabHoverListener(this);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Only direct children are recoloured.
        for (Control child : getChildren()) {
            child.setBackground(color);
        }
    }

    /**
     * Call this method with the selected state of this tab.
     *
     * @param selected True if this tab is selected, false otherwise.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateBackground();
    }

    public void updateBackground() {
        // Selected tabs use the theme's primary background; other tabs use the alternate one.
        if (selected || (boolean) selectedSupplier.get()) {
            setBackground(Theme.resolveColorFrom("primary-background",
                    SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        } else {
            setBackground(ThemeRegistrar.getAlternateBackground());
        }
    }
}
