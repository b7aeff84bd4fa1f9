/*
 * Drags tabs between tab containers as a state machine over MouseDown, MouseMove and MouseUp;
 * install registers one instance on each container, so a single drag can run across folders. A
 * left press records the start point and captures the mouse. Moving more than 10 pixels from it
 * turns the press into a drag of a closeable tab; the listener remembers the source folder's index
 * in the dock manager and the tab's index, then tracks which folder's tab row is under the cursor.
 * A left release moves the tab into that folder or detaches it at a screen point, and reset clears
 * all drag fields. Drag cursors are cached per Display and freed by dispose.
 */
package t3.utils.dock.tabs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtUtils;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public final class TabDragListener implements Listener {

    /**
     * Radius in pixels; continueDrag compares squared distances against its square.
     */
    private static final int dragThreshold = 10;

    private final ExecutionContext tabFolder;

    private Point dragStart;
    private boolean dragging;
    private TabContainer sourceFolder;
    private TabContainer targetFolder;
    private Point dropPoint;
    private int sourceIndex;
    private int tabIndex;
    private int dropIndex;
    /**
     * Maps each Display to the drag cursor created for it on first use.
     */
    private HashMap dragCursors = new HashMap();
    /**
     * Last shell activated during the drag, so setActive is called only when the cursor enters a
     * different shell.
     */
    private Shell activeShell = null;

    public TabDragListener(ExecutionContext folder) {
        tabFolder = folder;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.MouseDown) {
            // A press with any button other than the left one, or one that beginDrag refuses,
            // clears all drag state.
            if (event.button != 1 || !beginDrag(event)) {
                reset(); //dragging was not initiated, make sure it's off, just in case
            }
        } else if (event.type == SWT.MouseMove) {
            // MouseMove with a non zero state means the left
            // mouse button is presently being held.
            // reset() will be called by endDrag() on SWT.MouseUp.
            if (event.stateMask != 0 && dragStart != null) {
                continueDrag(event);
            } else {
                reset();
            }

        } else if (event.type == SWT.MouseUp) {
            // Only a left release can complete a drag; any other release cancels it.
            if (event.button == 1) {
                endDrag(event);
            } else {
                reset();
            }
        }
    }

    private void reset() {
        // Cursor and capture are changed only on a folder that is not disposed, but the dropping
        // flag and the field are cleared in either case.
        if (sourceFolder != null) {
            if (!sourceFolder.isDisposed()) {
                sourceFolder.setCursor(null);
                sourceFolder.setCapture(false);
            }
            sourceFolder.setDropping(false);
            sourceFolder = null;
        }
        if (targetFolder != null) {
            targetFolder.clearDropIndicator();
            targetFolder = null;
        }
        dropPoint = null;
        dragStart = null;
        dragging = false;
        // -1 marks the indices as unset until a drag starts.
        sourceIndex = -1;
        tabIndex = -1;
        dropIndex = -1;

        activeShell = null;
    }

    public void install(TabContainer container) {
        // Sharing one instance across containers lets the drop folder differ from the folder where
        // the drag began.
        container.addListener(SWT.MouseDown, this);
        container.addListener(SWT.MouseMove, this);
        container.addListener(SWT.MouseUp, this);
    }

    private boolean beginDrag(Event event) {
        TabContainer container = (TabContainer) event.widget;
        // A press during a drag that is already running returns false, and handleEvent then resets
        // everything.
        if (container.isDropping() || sourceFolder != null) {
            //indicates that drag is already taking place,
            // so don't set dragStart
            return false;
        }
        dragStart = new Point(event.x, event.y);
        // Capture keeps move and release events coming to this container after the cursor leaves
        // it.
        container.setCapture(true);
        return true;
    }

    /**
     * Continue drag and drop if capturing.
     */
    private void continueDrag(Event event) {
        if (!dragging) {
            // check if we're beyond the threshold, to allow smaller clicks without affecting the tab's size
            int dx = dragStart.x - event.x;
            int dy = dragStart.y - event.y;
            // Example: dx 6 and dy 8 give 100, which is not below 100, so the drag starts; dx 6
            // and dy 7 give 85, which still counts as a click.
            if ((dx * dx) + (dy * dy) < (dragThreshold * dragThreshold)) {
                return;
            }

            TabContainer dragFolder = (TabContainer) event.widget;

            //must be click outside of tab, cancel the op
            TabItem2 tab = dragFolder.getTabAt(dragStart);
            // Only closeable tabs can be dragged; a press that did not land on a tab cancels the
            // gesture.
            if (tab == null || !tab.isCloseable()) {
                reset();
                return;
            }

            sourceFolder = dragFolder;
            sourceFolder.setDropping(true);

            List folders = dragFolder.getDockManager().getFolders();
            // The source is kept as an index into the dock manager's folder list, and endDrag
            // looks the folder up again by that index.
            sourceIndex = folders.indexOf(sourceFolder);

            tabIndex = dragFolder.indexOf(tab);

            dragging = true;
        }

        // set focus to the shell to handle active/inactive colors
        Display display = event.display;
        Control cursorControl = display.getCursorControl();
        if (cursorControl != null) {
            Shell shell = cursorControl.getShell();
            if (shell != null && shell != activeShell) {
                shell.setActive();
                activeShell = shell;
            }
        }

        // is cursor hovering over a tab folder?
        TabContainer tgtFolder = null;
        Control cursorWidget = cursorControl;
        // Walks up from the control under the cursor to the nearest TabContainer and stops at its
        // Shell.
        while (cursorWidget != null) {
            if (cursorWidget instanceof TabContainer) {
                tgtFolder = (TabContainer) cursorWidget;
                break;
            }
            if (cursorWidget instanceof Shell) {
                break; // don't search outside present shell
            }
            cursorWidget = cursorWidget.getParent();
        }

        // Mapping to null converts the event point from the source widget's coordinates to display
        // coordinates.
        Point cursorPos = event.display.map((Control) event.widget, null, event.x, event.y);

        // if hovering over a drag folder
        if (tgtFolder != null) {

            Point widgetPos = tgtFolder.getScreenLocation();

            // widgetPos now holds the cursor position relative to the target folder's top-left
            // corner.
            widgetPos.x = cursorPos.x - widgetPos.x;
            widgetPos.y = cursorPos.y - widgetPos.y;

            int tabHeight = tgtFolder.getTabHeight();

            //folder being dragged over
            Rectangle folderRect = tgtFolder.getBounds();

            // accept drops on the tab row of the target folder, extended by one tab height
            folderRect.width += tabHeight;
            // Example: with tabHeight 24 and folder width 400, drops are accepted for x from -24
            // to 399 and y from -24 to 23, which covers the tab row plus a band one tab high above
            // it and to its left.
            folderRect.height = 2 * tabHeight;
            folderRect.x = -tabHeight;
            folderRect.y = -tabHeight;

            if (folderRect.contains(widgetPos)) {
                dropIndex = tgtFolder.updateDropIndicator(widgetPos);
                targetFolder = tgtFolder;
                // In this branch dropPoint is relative to the folder; in the fallback below it is
                // in display coordinates.
                dropPoint = widgetPos;

                sourceFolder.setCursor(getDragCursor(event.display));

                return;
            }
        }

        // Leaving every tab row clears the indicator and the target, so a release at this point
        // detaches the tab.
        if (targetFolder != null) {
            targetFolder.clearDropIndicator();
            targetFolder = null;
        }
        sourceFolder.setCursor(getDragCursor(event.display));
        dropPoint = cursorPos;
    }

    public void dispose() {
        // Exceptions from disposing a cursor are ignored so the loop still reaches every cached
        // cursor.
        for (Iterator it = dragCursors.values().iterator(); it.hasNext();) {
            Cursor c = (Cursor) it.next();
            Logger.debug("disposing drag cursor");
            try {
                c.dispose();
            } catch (Exception e) { /* ignore */ }
        }
    }

    private Cursor getDragCursor(Display display) {
        Cursor cursor = (Cursor) dragCursors.get(display);
        if (cursor == null) {
            Logger.debug("Creating drag cursor");
            // The cursor is built from the File icon's image data with its hotspot at 0, 0.
            cursor = new Cursor(display, IconRegistry2.getIcon(GuiIcon.File).getImageData(), 0, 0);
            dragCursors.put(display, cursor);
        }
        return cursor;
    }

    private void endDrag(Event event) {
        // Capture is released on the widget even when no drag is active.
        if (event.widget instanceof TabContainer && !SwtUtils.isWidgetDisposedOrNull(event.widget)) {
            ((TabContainer) event.widget).setCapture(false);
        }
        // A release without a started drag only resets.
        if (sourceFolder == null || !sourceFolder.isDropping() || !dragging) {
            reset();
            return;
        }

        // The tab is fetched again from the source folder by the saved indices; if that folder now
        // has tabIndex or fewer tabs, nothing moves.
        TabContainer tgtFolder = tabFolder.getFolders().get(sourceIndex);
        TabItem2[] tabs = tgtFolder.getTabs();
        if (tabs.length <= tabIndex) {
            reset();
            return;
        }

        TabItem2 tab = tabs[tabIndex];
        if (targetFolder != null && dropPoint != null) {
            tabFolder.moveTab(tab, targetFolder, dropIndex);
        } else {
            tabFolder.detachTab(tab, dropPoint);
        }
        // The dropping flag and the drag fields are cleared before removeTab, so the listener is
        // idle when the tab is removed.
        sourceFolder.setDropping(false);
        reset();
        tabFolder.removeTab(tab);
    }
}
