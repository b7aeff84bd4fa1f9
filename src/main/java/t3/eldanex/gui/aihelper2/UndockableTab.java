package t3.eldanex.gui.aihelper2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aihelper.AiHelper;
import app.utils.AppInfo;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Moves one content composite between its original parent and a floating shell; the shell is
 * non-null only while undocked.
 */
public class UndockableTab {
    // Composite elements
    private final Composite originalParent;
    Shell shell;
    private final Composite content;

    // Callback functions
    private final Runnable undockCallback;
    private final Runnable dockCallback;

    // Window title
    private final String tabTitle;

    // Window size persistence
    final KeyValueStore sizeStore = PreferenceManager.getInstance().subStore("AI_Helper_UnDocked_Window");

    /**
     * Creates a new UndockableTab instance.
     *
     * @param content         The control content that can be undocked
     * @param tabTitle        The title of the undocked window
     * @param undockCallback  The callback to execute when the panel is undocked
     * @param dockCallback    The callback to execute when the panel is docked back
     */
    public UndockableTab(Composite content, String tabTitle, Runnable undockCallback, Runnable dockCallback) {
        this.content = content;
        // The parent is captured once here, so dock always returns the content to this parent.
        this.originalParent = content.getParent();
        this.tabTitle = tabTitle;
        this.undockCallback = undockCallback;
        this.dockCallback = dockCallback;
    }

    /**
     * Undocks the panel into a new window.
     */
    public void undock(Display display) {
        if (display == null) {
            return;
        }
        // A live shell means the content is already undocked, so repeated calls do nothing.
        if (!SwtUtils.isWidgetDisposedOrNull(shell)) {
            return; // Already undocked
        }

        if (SwtUtils.isWidgetDisposedOrNull(content) || SwtUtils.isWidgetDisposedOrNull(originalParent)) {
            return;
        }

        // Create new floating shell
        int style = SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MIN | SWT.MAX;
        shell = new Shell(display, style);
        shell.setText(tabTitle);

        shell.setLayout(GridLayoutBuilder.create().build());
        // The minimum height follows the root shell's current height.
        shell.setMinimumSize(500, SwtUtils.getRootShell(content.getShell()).getSize().y);

        // Position at mouse cursor
        positionWindow(display);

        // Closing the shell docks the panel instead
        shell.addListener(SWT.Close, e -> {
            // Cancels the close so the shell is disposed only by dock, after the content has moved
            // back; otherwise the content would be disposed with the shell.
            e.doit = false;
            dock();
        });
        shell.addControlListener(new UndockedWindowResizeListener(this));
        // Move content to new window
        content.setParent(shell);
        shell.layout();
        applyIcon();
        shell.open();

        // Execute callback
        undockCallback.run();
    }

    /**
     * Docks the panel back to its original position.
     */
    public void dock() {
        if (originalParent == null || SwtUtils.isWidgetDisposedOrNull(content)) {
            return;
        }

        // Does nothing when not undocked, so the dock callback runs only after a real undock.
        if (!SwtUtils.isWidgetDisposedOrNull(shell)) {
            content.setParent(originalParent);
            originalParent.layout();

            // Execute callback
            dockCallback.run();

            // Dispose of shell
            disposeWindow();
        }

    }

    public void positionWindow(Display display) {
        // Defaults to 400x600 when no size has been saved.
        int[] size = AiHelper.readSize(sizeStore, 400, 600);
        int width = size[0];
        int height = size[1];
        shell.setSize(width, height);

        Point mouse = display.getCursorLocation();
        Rectangle bounds = AiHelper.monitorBounds(display, mouse);

        int offset = 20;
        // Places the window 20px below and right of the cursor, clamped to the screen. Example:
        // cursor x 1800 on a 1920-wide screen with width 400 gives min(1820, 1520) = 1520. The
        // left and top edges are not clamped.
        int x = Math.min(mouse.x + offset, bounds.x + bounds.width - width);
        int y = Math.min(mouse.y + offset, bounds.y + bounds.height - height);
        shell.setLocation(x, y);
    }


    /**
     * Closes the floating window.
     */
    public void disposeWindow() {
        if (!SwtUtils.isWidgetDisposedOrNull(shell)) {
            shell.dispose();
            // Nulling the field lets undock create a new shell next time.
            shell = null;
        }
    }

    public void applyIcon() {
        List<Image> images = new ArrayList<>();
        AppInfo.addIcons(images);
        if (CollectionUtils.isNotEmpty(images)) {
            // Only the first loaded icon is used.
            shell.setImage(images.get(0));
        }
    }


    public void show() {
        if (!SwtUtils.isWidgetDisposedOrNull(shell)) {
            shell.open();
        }
    }

}
