package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.AnimatedImageCanvas;

/**
 * Tab folder whose tabs are built by {@link CTabBuilder} and may show an animated icon, such as a
 * spinner while a tab's content loads. The icon is a child canvas placed over the leading space
 * that the builder leaves in the tab's title.
 */
public class IconTabFolder extends TabFolder2 {

    /**
     * Maps each tab item to its icon canvas.
     */
    final IconManager iconManager = new IconManager(this);

    /**
     * The contents of the live tabs, in the order they were added.
     */
    private final List<Composite> contents = new ArrayList<>();

    public IconTabFolder(Composite parent) {
        super(parent, true);

        addSelectionListener(new TabSelectionListener(this, this));
        // Tabs move when the folder is resized or repainted after a tab change, so the icons
        // follow them on every paint.
        addListener(SWT.Resize, new TabFolderListener(this, this));
        addPaintListener(e -> placeIcons());
    }

    List<Composite> getContents() {
        return contents;
    }

    /**
     * Starts a new tab; {@link CTabBuilder#create()} adds it to this folder.
     */
    public CTabBuilder newItem(String tabName, Composite content) {
        return new CTabBuilder(this, tabName, content);
    }

    /**
     * Removes the icon of a tab, for instance when its content finished loading.
     */
    public void removeIcon(CTabItem item) {
        AnimatedImageCanvas icon = iconManager.contentFor(item);
        // The icon may be missing or already disposed; only a live one is disposed.
        if (!SwtUtils.isWidgetDisposedOrNull(icon)) {
            icon.dispose();
        }
        if (!isDisposed()) {
            // Repaints the space the icon covered; skipped once the folder itself is disposed, as
            // redraw would then throw.
            redraw();
        }
    }

    /**
     * Puts each live icon at the start of its tab, vertically centred; icons of tabs scrolled out
     * of view are hidden.
     */
    private void placeIcons() {
        for (CTabItem item : getItems()) {
            AnimatedImageCanvas icon = iconManager.contentFor(item);
            // Tabs without a live icon are left alone.
            if (SwtUtils.isWidgetDisposedOrNull(icon)) {
                continue;
            }
            Rectangle bounds = item.getBounds();
            Point size = icon.getSize();
            boolean visible = item.isShowing();
            if (visible) {
                // Six pixels in, scaled for the display, and centred: a 24-pixel tab and a
                // 16-pixel icon give a top offset of (24 - 16) / 2 = 4.
                icon.setLocation(bounds.x + SwtUtils.scaleX(6), bounds.y + (bounds.height - size.y) / 2);
            }
            // Set only when it changes, so each paint does not set it again.
            if (icon.getVisible() != visible) {
                icon.setVisible(visible);
            }
        }
    }
}
