/*
 * Keeps an animated icon canvas for each tab item of an IconTabFolder and moves those canvases
 * between normal, hover and pressed states. show sets the given canvas to hover and every canvas
 * already registered to normal, then registers it. switchTo moves the hover from the current item
 * to another; select presses the canvas of a tab that is not yet selected. select and refresh put
 * the pressed canvas back to normal once the folder's selection no longer shows it.
 */
package t3.utils.widgets;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.custom.CTabItem;

import app.utils.gui.AnimatedImageCanvas;

class IconManager {
    final IconTabFolder tabFolder;
    /**
     * Item to canvas; the concurrent map rejects null keys and values, so show needs a non-null
     * item and canvas.
     */
    private final Map contentByItem;
    /**
     * Item whose canvas is in hover state; set by show and switchTo.
     */
    private CTabItem selectedItem;
    /**
     * Canvas last set to pressed by select; may be null or disposed by the time it is read.
     */
    private AnimatedImageCanvas activeContent;

    IconManager(final IconTabFolder tabFolder) {
        this.tabFolder = tabFolder;

        this.contentByItem = new ConcurrentHashMap();
    }

    public void show(final CTabItem item, final AnimatedImageCanvas content) {
        selectedItem = item;

        content.setHoverState();

        for (final AnimatedImageCanvas ic : (Collection<AnimatedImageCanvas>) contentByItem.values()) {
            ic.setNormalState();
        }

        contentByItem.put(item, content);
    }

    /**
     * Null or unregistered items are passed over, because contentFor gives null for them and each
     * state change is guarded by the disposed-or-null check.
     */
    public void switchTo(final CTabItem to) {
        final AnimatedImageCanvas selectedContent = contentFor(selectedItem);

        if (!SwtUtils.isWidgetDisposedOrNull(selectedContent))
            selectedContent.setNormalState();

        selectedItem = to;

        final AnimatedImageCanvas newContent = contentFor(selectedItem);

        if (!SwtUtils.isWidgetDisposedOrNull(newContent))
            newContent.setHoverState();
    }

    public void select(final CTabItem selected) {
        if (!SwtUtils.isWidgetDisposedOrNull(activeContent)) {
            // Compared with the folder's current selection: e.g. after pressing tab B, the canvas
            // stays pressed once B is selected, but returns to normal if the selection remains on
            // A.
            if (contentFor(tabFolder.getSelection()) != activeContent)
                activeContent.setNormalState();
        }

        if (selected != null) {
            // Pressing the tab that is already selected leaves its canvas unchanged.
            if (tabFolder.getSelection() != selected) {
                final AnimatedImageCanvas content = contentFor(selected);

                if (!SwtUtils.isWidgetDisposedOrNull(content)) {
                    content.setPressedState();

                    activeContent = content;
                }
            }
        }
    }

    public void refresh() {
        if (!SwtUtils.isWidgetDisposedOrNull(activeContent)) {
            if (contentFor(tabFolder.getSelection()) != activeContent)
                activeContent.setNormalState();
        }
    }

    final AnimatedImageCanvas contentFor(final CTabItem item) {
        // Checked first because ConcurrentHashMap.get throws on a null key; an unregistered item
        // also gives null.
        if (item == null)
            return null;

        return (AnimatedImageCanvas) contentByItem.get(item);
    }
}
