/*
 * Static helpers for SWT user interfaces. They build widgets such as bordered composites, tool
 * bars, separators, spacers and tab folders with close and rename menus, and they guard access to
 * widgets and displays that may be gone. They also schedule work on the display thread, convert
 * colours and images, scale pixel values by DPI, and save and restore shell bounds and sash
 * weights. Saved state is keyed by a settings key plus a hash of the monitor layout; it is read
 * back at setup and written from listeners when the widget closes or is disposed. The only shared
 * mutable state is the identity set used by runIfNotPending.
 */
package t3.utils.widgets;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Paint;

import javax.xml.bind.DatatypeConverter;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.mongodb.app.AppLauncher;
import app.utils.ArrayUtils2;
import app.utils.AppInfo;
import app.utils.OutputMode;
import app.utils.Platform2;
import app.utils.ReflectionUtils;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.export.ExportFormat;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.settings.AppProperties;
import t3.utils.datefilter.JsonDocViewerDialog;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.popup.RegionStack;
import javafx.embed.swt.FXCanvas;
import t3.utils.treeview.DelegatingLabelProvider;
import t3.utils.uuid.BsonUtils;
import t3.utils.dock.tabs.ClosableTabItem;
import t3.utils.widgets.RenameableTabItem;

import static org.eclipse.swt.widgets.Display.getDefault;
import static t3.utils.gui.icons.IconRegistry2.getIcon;
import static t3.utils.gui.theming.Theme.resolveColorFrom;
import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;
import static t3.utils.widgets.GridLayoutBuilder.withoutSpacing;

public class SwtUtils {
   /**
    * Identities whose runnable runIfNotPending has queued and which has not finished yet. Entries
    * are compared by reference, not equals, and the set is synchronized because callers may add
    * from any thread while the display thread removes.
    */
   private static final Set activeIdentities = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));

    /**
     * Pixel spacing constants for layouts; TOOLBAR_GAP is the column spacing
     * createBorderedComposite uses.
     */
    public static final int DEFAULT_GAP = 8;
    public static final int TOOLBAR_GAP = 5;
    public static final int MARGIN = 5;
    public static final int SECTION_GAP = 10;

    /**
     * Creates a composite that fills horizontally, without grabbing vertical space, on a
     * spacing-free grid of the given column count. Each margin argument for a side that gets a
     * border line is one pixel larger (4 instead of 3, 3 instead of 2), so content keeps a gap
     * from the line.
     */
    public static Composite createBorderedComposite(Composite parent, int columns, boolean topBorder, boolean bottomBorder, boolean leftBorder, boolean rightBorder) {
        final Composite toolbarComposite = new Composite(parent, SWT.NONE);

        toolbarComposite.setLayoutData(create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        toolbarComposite.setLayout(withoutSpacing().columns(columns).spacing(TOOLBAR_GAP, 0).margins(
                topBorder ? 4 : 3,
                bottomBorder ? 4 : 3,
                leftBorder ? 3 : 2,
                rightBorder ? 3 : 2
        ).build());

        // The paint listener is added only when at least one side is bordered; with no borders the
        // composite paints nothing extra.
        if (topBorder || bottomBorder || leftBorder || rightBorder) {
            // Runs on every paint, so the border follows the composite's current size after
            // resizes.
            toolbarComposite.addPaintListener(e -> drawBorder(e.gc, toolbarComposite, leftBorder, rightBorder, topBorder, bottomBorder));
        }

        return toolbarComposite;
    }

    /**
     * Draws all four sides in the given colour as one rectangle.
     */
    public static void drawBorder(GC gc, Control control, Color color) {
        drawBorder(gc, control, color, true, true, true, true);
    }

    public static void drawBorder(GC gc, Control control) {
        drawBorder(gc, control, true, true, true, true);
    }

    /**
     * Asks the theme for the colour named smooth-border and passes the display's system grey as
     * the fallback.
     */
    public static void drawBorder(GC gc, Control control, boolean topBorder, boolean bottomBorder, boolean leftBorder, boolean rightBorder) {
        drawBorder(gc, control, resolveColorFrom("smooth-border", getDefault().getSystemColor(SWT.COLOR_GRAY)), topBorder, bottomBorder, leftBorder, rightBorder);
    }

    /**
     * Coordinates are relative to the control's own area, so only the width and height of its
     * bounds are used. With all four sides requested a single rectangle is drawn; width - 1 and
     * height - 1 keep its right and bottom edges inside the area, e.g. a 100x20 control gets a
     * rectangle from (0,0) to (99,19).
     */
    public static void drawBorder(GC gc, Control control, Color color, boolean topBorder, boolean bottomBorder, boolean leftBorder, boolean rightBorder) {
        final Rectangle bounds = control.getBounds();
        gc.setForeground(color);
        gc.setLineWidth(1);
        if (topBorder && bottomBorder && leftBorder && rightBorder) {
            gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
        } else {
            // Single lines start one pixel before the area and end at the full width or height, so
            // each line spans its whole edge.
            if (topBorder) {
                gc.drawLine(-1, 0, bounds.width, 0);
            }

            if (bottomBorder) {
                gc.drawLine(-1, bounds.height - 1, bounds.width, bounds.height - 1);
            }

            if (leftBorder) {
                gc.drawLine(0, -1, 0, bounds.height);
            }

            if (rightBorder) {
                gc.drawLine(bounds.width - 1, -1, bounds.width - 1, bounds.height);
            }
        }
    }

    /**
     * Create a new tab item that disposes its control when it is disposed.
     *
     * @param folder The tab folder.
     * @param style  The tab style.
     * @return A new tab item.
     */
    public static CTabItem createTabItem(TabFolder2 folder, int style) {
        final CTabItem tabitem = new CTabItem(folder, style);
        attachControlDisposal(tabitem);
        return tabitem;
    }

    /**
     * Create a new tab item that disposes its control when it is disposed.
     *
     * @param folder The tab folder.
     * @param style  The tab style.
     * @param index  The tab index.
     * @return A new tab item.
     */
    public static CTabItem createTabItem(TabFolder2 folder, int style, int index) {
        final CTabItem tabitem = new CTabItem(folder, style, index);
        attachControlDisposal(tabitem);
        return tabitem;
    }

    /**
     * Create a new tab item that disposes its control when it is disposed.
     *
     * @param folder The tab folder.
     * @param style  The tab style.
     * @param index  The tab index.
     * @return A new tab item.
     */
    public static ClosableTabItem createClosableTabItem(TabFolder2 folder, int style, int index) {
        final ClosableTabItem tabitem = new ClosableTabItem(folder, style, index);
        attachControlDisposal(tabitem);
        return tabitem;
    }

    /**
     * Ties the tab's content to the tab: when the tab is disposed its control, if one was set, is
     * disposed as well. Without this the control would stay a child of the folder after the tab is
     * gone.
     */
    public static void attachControlDisposal(CTabItem tabitem) {
        tabitem.addDisposeListener(e -> {
            if (tabitem.getControl() != null) {
                tabitem.getControl().dispose();
            }
        });
    }

    /**
     * Sends a synthetic MouseExit event to the label's own listeners, as if the pointer had left
     * it. It then stores the string exited as the label's data, replacing whatever data the label
     * held before.
     */
    public static void markExited(Label label) {
        Event e = new Event();
        e.detail = SWT.MouseExit;
        e.widget = label;
        label.notifyListeners(SWT.MouseExit, e);
        label.setData("exited");
    }

    /**
     * Only a direct child of a CTabFolder can match, because items are compared by identity with
     * the control set on them. Null, disposed or non-tab controls, and controls that no live item
     * holds, give null.
     */
    public static CTabItem findTabItem(Control control) {
        if (control != null && !control.isDisposed() && control.getParent() instanceof CTabFolder) {
            final CTabFolder tabFolder = (CTabFolder) control.getParent();
            for (CTabItem item : tabFolder.getItems()) {
                if (!item.isDisposed() && item.getControl() == control) {

                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the owning tab and hands it to ClosableTabItem.cast; cast receives null when the
     * control has no tab.
     */
    public static ClosableTabItem getClosableTabItem(Control control) {
        return ClosableTabItem.cast(findTabItem(control));
    }

    /**
     * Brings the control's tab to the front. Null or disposed controls and controls not directly
     * in a CTabFolder are ignored.
     */
    public static void activateTabFor(Control control) {
        if (control == null || control.isDisposed()) {
            return;
        }

        if (control.getParent() instanceof CTabFolder) {
            // On Mac the control also gets focus, and it gets it before the tab selection changes.
            if(Platform2.isMac()) {
                control.setFocus();
            }
            final CTabFolder tabFolder = (CTabFolder) control.getParent();
            final CTabItem item = findTabItem(control);
            if (item != null) {
                tabFolder.setSelection(item);
            }
        }
    }

    /**
     * Depth-first pre-order search that includes the start control; returns the first control that
     * is an instance of clazz, or null.
     */
    public static Control findDescendant(Control control, Class clazz) {
        final Deque<Control> stack = new ArrayDeque<>();
        stack.add(control);

        Control current;
        while (!stack.isEmpty()) {
            current = stack.pop();

            if (clazz.isInstance(current)) {
                return current;
            }

            if (current instanceof Composite) {
                Control[] children = ((Composite) current).getChildren();
                // Children are pushed in reverse so the first child is popped first, giving
                // document order. Example: A with children B and C, where B holds D, is visited A,
                // B, D, C.
                for (int i = children.length - 1; i >= 0; i--) {
                    stack.push(children[i]);
                }
            }
        }

        return null;
    }

    public static int lineColumnToOffset(int line, int column, StyledText styledText) {
        int curline = 1;
        int curcolumn = 1;
        String text = styledText.getText();
        int length = text.length();
        int i;

        // The loop runs up to length inclusive, so the position just after the last character can
        // still match.
        for (i = 0; i <= length; i++) {
            if (curline == line && curcolumn == column) {
                if (i - 1 >= 0 && text.charAt(i - 1) == '\r' && text.charAt(i) == '\n') {
                    return i - 1;
                } else {
                    return i;
                }
            }

            if (i < text.length()) {
                if (text.charAt(i) == '\n') {
                    curline++;
                    curcolumn = 1;
                } else {
                    curcolumn++;
                }
            }
        }

        return -1;
    }

    /**
     * Null or disposed items are ignored, so callers can change state after the UI may already
     * have been torn down.
     */
    public static void setToolItemEnabled(ToolItem toolItem, boolean enabled) {
        if (toolItem == null) {
            return;
        }

        if (toolItem.isDisposed()) {
            return;
        }

        toolItem.setEnabled(enabled);
    }

    /**
     * Same guard as setToolItemEnabled: null or disposed controls are left alone.
     */
    public static void setControlEnabled(Control control, boolean enabled) {
        if (control == null) {
            return;
        }

        if (control.isDisposed()) {
            return;
        }

        control.setEnabled(enabled);
    }

    /**
     * Does nothing for a null or disposed menu item.
     */
    public static void setMenuItemEnabled(MenuItem menuItem, boolean enabled) {
        if (isWidgetDisposedOrNull(menuItem)) {
            return;
        }

        menuItem.setEnabled(enabled);
    }

    /**
     * Does nothing for a null or disposed menu item.
     */
    public static void setMenuItemText(MenuItem menuItem, String text) {
        if (isWidgetDisposedOrNull(menuItem)) {
            return;
        }

        menuItem.setText(text);
    }

    /**
     * Forces the shell to the front. Any exception from the platform is logged as a warning and
     * not passed to the caller; null or disposed shells are skipped.
     */
    public static void activateShell(Shell shell) {
        if (isWidgetDisposedOrNull(shell)) {
            return;
        }

        try {
            shell.forceActive();
        } catch (Exception e) {
            Logger.warn(e, "Unable to set shell active.");
        }
    }

    /**
     * An offset of -1 (position not found) puts the caret at the end of the text instead.
     */
    public static void moveCaretToLineColumn(int line, int column, StyledText styledText) {
        final int offset = SwtUtils.lineColumnToOffset(line, column, styledText);
        styledText.setCaretOffset(offset < 0 ? styledText.getText().length() : offset);
    }

    /**
     * Builds a display label for an SWT accelerator value, which is modifier bits ORed with a key
     * code. On Mac each modifier becomes one symbol character with no separator, and Command is
     * included. Elsewhere the modifiers are words followed by +, and the COMMAND bit is not shown.
     * Zero gives an empty string.
     */
    public static String formatKeyLabel(int statemask_keycode) {
        if (statemask_keycode == 0) {
            return "";
        }

        final StringBuilder ret = new StringBuilder();
        if (Platform2.isMac()) {
            if ((statemask_keycode & SWT.CTRL) > 0) {
                ret.append('\u2303');
            }
            if ((statemask_keycode & SWT.ALT) > 0) {
                ret.append('\u2325');
            }
            if ((statemask_keycode & SWT.SHIFT) > 0) {
                ret.append('\u21E7');
            }
            if ((statemask_keycode & SWT.COMMAND) > 0) {
                ret.append('\u2318');
            }
        } else {
            if ((statemask_keycode & SWT.CTRL) > 0) {
                ret.append("Ctrl+");
            }
            if ((statemask_keycode & SWT.ALT) > 0) {
                ret.append("Alt+");
            }
            if ((statemask_keycode & SWT.SHIFT) > 0) {
                ret.append("Shift+");
            }
        }

        // KEY_MASK removes the modifier bits. Key codes with KEYCODE_BIT set are special keys
        // rather than characters; only F1 to F12, page up and down, and the left and right arrows
        // are named. Any other special key adds nothing, which leaves just the modifier prefix.
        final int keycode = statemask_keycode & SWT.KEY_MASK;
        if ((keycode & SWT.KEYCODE_BIT) != 0) {
            if (keycode == SWT.F1) {
                ret.append("F1");
            } else if (keycode == SWT.F2) {
                ret.append("F2");
            } else if (keycode == SWT.F3) {
                ret.append("F3");
            } else if (keycode == SWT.F4) {
                ret.append("F4");
            } else if (keycode == SWT.F5) {
                ret.append("F5");
            } else if (keycode == SWT.F6) {
                ret.append("F6");
            } else if (keycode == SWT.F7) {
                ret.append("F7");
            } else if (keycode == SWT.F8) {
                ret.append("F8");
            } else if (keycode == SWT.F9) {
                ret.append("F9");
            } else if (keycode == SWT.F10) {
                ret.append("F10");
            } else if (keycode == SWT.F11) {
                ret.append("F11");
            } else if (keycode == SWT.F12) {
                ret.append("F12");
            } else if (keycode == SWT.PAGE_DOWN) {
                ret.append(Platform2.isMac() ? '\u21DF' : "PgDn");
            } else if (keycode == SWT.PAGE_UP) {
                ret.append(Platform2.isMac() ? '\u21DE' : "PgUp");
            } else if (keycode == SWT.ARROW_RIGHT) {
                ret.append(Platform2.isMac() ? '\u2192' : "Right");
            } else if (keycode == SWT.ARROW_LEFT) {
                ret.append(Platform2.isMac() ? '\u2190' : "Left");
            }
        } else {
            // Character keys: a few control characters get names, and any other key is added as
            // the character in its low byte. Example: SWT.CTRL | 's' gives Ctrl+s outside Mac.
            if (keycode == SWT.BS) {
                ret.append(Platform2.isMac() ? '\u232B' : "Backspace");
            } else if (keycode == SWT.DEL) {
                ret.append(Platform2.isMac() ? '\u2326' : "Del");
            } else if (keycode == SWT.ESC) {
                ret.append(Platform2.isMac() ? '\u238B' : "Esc");
            } else if (keycode == SWT.SPACE) {
                ret.append(Platform2.isMac() ? '\u2423' : "Space");
            } else if (keycode == SWT.TAB) {
                ret.append(Platform2.isMac() ? '\u21E5' : "Tab");
            } else if (keycode == SWT.CR) {
                ret.append(Platform2.isMac() ? '\u23CE' : "Enter");
            } else {
                ret.append((char) (keycode & 0xff));
            }
        }

        return ret.toString();
    }

    /**
     * Uses the monitor of the topmost shell in the parent chain, not the monitor of the given
     * shell.
     */
    public static Monitor getMonitorOf(Shell shell) {
        return getRootShell(shell).getMonitor();
    }

   /**
    * Walks up through the parents as long as they are shells; a top-level shell returns itself.
    */
   public static Shell getRootShell(Shell shell){
        Shell root = shell;
       while(root.getParent () instanceof Shell) root = (Shell)root.getParent ();
        return root;
    }

    /**
     * True when any part of the control's bounds overlaps the monitor; for a shell both rectangles
     * are in display coordinates.
     */
    public static boolean isOnMonitor(Control control, Monitor monitor) {
        return monitor.getBounds().intersects(control.getBounds());
    }

    /**
     * Centres the shell over its root shell. A null shell is ignored.
     */
    public static void centerOnParent(Shell shell) {
        if (shell == null) {
            return;
        }

        final Rectangle parentBounds = getRootShell(shell).getBounds();
        final Rectangle shellBounds = shell.getBounds();

        // When the shell is wider or taller than the root, the reference area is first widened
        // evenly to the shell's size around the root's centre. Example: root x = 100 and width 400
        // with a shell 600 wide gives x = 0 and width 600, so the shell is placed at x = 0; its
        // centre, 300, matches the root's.
        if (parentBounds.width < shellBounds.width) {
            parentBounds.x -= (shellBounds.width - parentBounds.width) / 2;
            parentBounds.width = shellBounds.width;
        }
        if (parentBounds.height < shellBounds.height) {
            parentBounds.y -= (shellBounds.height - parentBounds.height) / 2;
            parentBounds.height = shellBounds.height;
        }

        final int x = parentBounds.x + (parentBounds.width - shellBounds.width) / 2;
        final int y = parentBounds.y + (parentBounds.height - shellBounds.height) / 2;

        shell.setLocation(x, y);
    }

    /**
     * Lets the user move control by dragging dragTrigger. The press listener and the move listener
     * share two mutable AtomicReferences: the press point, which starts as null, and the control's
     * location, captured when this method is called.
     */
    public static void attachDragHandler(Control dragTrigger, Control control) {
        final AtomicReference<Point> start = new AtomicReference<>(null);
        final AtomicReference<Point> controlLocation = new AtomicReference<>(control.getLocation());

        dragTrigger.addMouseListener(new DragStartListener(start, dragTrigger, controlLocation, control));
        dragTrigger.addMouseMoveListener(new DragMoveListener(start, dragTrigger, control, controlLocation));
    }

    /**
     * Alpha is not carried over, so the JavaFX colour is fully opaque; null gives null.
     */
    public static javafx.scene.paint.Color toFxColor(Color color) {
        return toFxColor(toRgb(color));
    }


    /**
     * Formats as lowercase #rrggbb, e.g. RGB(255, 128, 0) gives #ff8000; null gives null.
     */
    public static String toHexString(org.eclipse.swt.graphics.RGB rgb) {
        return rgb == null ? null : String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
    }

    /**
     * Completes the future from the default display's event loop rather than from the calling
     * thread, so dependent stages without their own executor run on the UI thread.
     */
    public static void completeAsync(CompletableFuture<Void> future) {
        getDefault().asyncExec(() -> future.complete(null));
    }

    /**
     * Like completeAsync but carries a value; the future completes on a later turn of the default
     * display's event loop.
     */
    public static <T> void completeWithValue(CompletableFuture<T> future, T value) {
            getDefault().asyncExec(() -> future.complete(value));
        }

    /**
     * Fails the future on the default display's thread, so failure handlers attached without an
     * executor run there.
     */
    public static <T> void completeExceptionallyAsync(CompletableFuture<T> future, Throwable t) {
        getDefault().asyncExec(() -> future.completeExceptionally(t));
    }

    public static javafx.scene.paint.Color toFxColor(RGB rgb) {
        return rgb == null ? null : javafx.scene.paint.Color.rgb(rgb.red, rgb.green, rgb.blue);
    }

    /**
     * Gets the Color from ColorUtil.getColor instead of constructing one here; null gives null.
     */
    public static Color toSwtColor(RGB rgb) {
        return rgb == null ? null : ColorUtil.getColor(rgb);
    }


    /**
     * Only the red, green and blue channels are read.
     */
    public static RGB toRgb(Color color) {
        return color == null ? null : new RGB(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Turns plain URLs and e-mail-like tokens into anchor tags for an SWT Link. The lookbehind
     * skips a URL that directly follows href= plus one character, so a URL already inside an
     * anchor's href is not wrapped again. Next, any non-space run containing an @ becomes a mailto
     * link. Last, every & is doubled, because Link reads a single & as a mnemonic marker.
     */
    public static String linkify(String text) {
        return text
                .replaceAll("(?<!href=.)((http|https)://[^\\s\"]+)", "<a href=\"$1\">$1</a>")
                .replaceAll("([^\\s@]+@[^\\s@]+)", "<a href=\"mailto:$1\">$1</a>")
                .replaceAll("&", "&&");
    }

    /**
     * Must be called on a thread that has a display, because it uses Display.getCurrent(); the
     * runnable runs on a later turn of that thread's event loop.
     */
    public static void runOnCurrentDisplayAsync(Runnable runnable) {
        Display.getCurrent().asyncExec(() -> runnable.run());
    }

    /**
     * Unpacks 0xRRGGBB and ignores bits above 24, e.g. 0x336699 gives RGB(51, 102, 153); null
     * gives null.
     */
    public static RGB intToRgb(Integer color) {
        return color == null ? null : new RGB((color & 0x00ff0000) >> 16, (color & 0x0000ff00) >> 8, (color & 0x000000ff) >> 0);
    }

    /**
     * Inverse of intToRgb. Each component is expected in 0 to 255, otherwise its bits spill into
     * the next channel.
     */
    public static Integer rgbToInt(RGB color) {
        return color == null ? null : (color.red << 16) | (color.green << 8) | (color.blue << 0);
    }

    /**
     * Only a solid JavaFX Color converts; any other Paint gives null. Channels in 0 to 1 are
     * multiplied by 255, clamped and truncated, e.g. 0.5 gives 127.
     */
    public static RGB fxPaintToRgb(Paint paint) {
        if (paint instanceof javafx.scene.paint.Color) {
            final javafx.scene.paint.Color fxcolor = (javafx.scene.paint.Color) paint;
            return new RGB(
                    (int) Math.max(0, Math.min(255, 255 * fxcolor.getRed())),
                    (int) Math.max(0, Math.min(255, 255 * fxcolor.getGreen())),
                    (int) Math.max(0, Math.min(255, 255 * fxcolor.getBlue())));
        }

        return null;
    }

    /**
     * Drops the request when a runnable for the same identity, compared by reference, is still
     * queued or running. The identity is removed once the runnable finishes, even if it throws, so
     * later requests are accepted again.
     */
    public static void runIfNotPending(Object identity, Runnable r) {
        if (activeIdentities.contains(identity)) return;
            activeIdentities.add(identity);
            try {
                SwtUtils.getDisplay().asyncExec(() -> {
                    try {
                        r.run();
                    } finally {
                        activeIdentities.remove(identity);
                    }
                });
            }catch(Exception e){
                activeIdentities.remove(identity);
                throw e;
            }
    }



    /**
     * Runs the supplier on the display thread, waits for it, and returns its result. If the
     * supplier throws, the exception is logged and null is returned; null is also returned when
     * there is no display.
     */
    public static Object getFromDisplayThread(Supplier supplier) {
        final AtomicReference ref = new AtomicReference<>();
        if (getDisplay() == null) return null;
        getDisplay().syncExec(() -> {
            try {
                ref.set(supplier.get());
            } catch(Exception e){
                org.pmw.tinylog.Logger.error(e);
            }
        });
        return ref.get();
    }
    /**
     * Prefers the calling thread's display and falls back to the default display.
     */
    public static Display getDisplay() {
        return Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
    }

    /**
     * Calls getDeviceZoom on the display by reflection. It returns -1 when the method cannot be
     * found, reached or invoked; that failure is logged.
     */
    public static int getDeviceZoom(){
        try {
            Object result = ReflectionUtils.reflect("org.eclipse.swt.widgets.Display", SwtUtils.getDisplay(), "getDeviceZoom", new Object[0]);
            return (Integer) result;
        } catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException t) {
            Logger.error("getDisplay failed: " + t.getMessage());
        }
        return -1;
    }

    /**
     * Runs immediately when already on the display thread, otherwise queues the runnable
     * asynchronously, so the call may return before the runnable has run. Nothing happens when
     * there is no display.
     */
    public static void runInUiThread(Runnable runnable) {
        Display display = getDisplay();
        if (display == null) return; // If there is no display, there is no one to call back.
        if (Thread.currentThread() == display.getThread()) {
            runnable.run();
        } else {
            asyncExecIfAlive(display, runnable);
        }
    }

    /**
     * The runnable is skipped if the viewer's control is disposed when scheduling or when it comes
     * to run.
     */
    public static void runOnViewerControl(Viewer viewer, Runnable r) {
        if (viewer == null) return;
        asyncExecIfAlive(viewer.getControl(), r);
    }

    /**
     * Checks the widget twice, before scheduling and again when the queued runnable executes,
     * because the widget can be disposed in between.
     */
    public static void asyncExecIfAlive(Widget widget, Runnable r) {
        if (widget == null || widget.isDisposed()) return;
        Display display = widget.getDisplay();
        if (display == null || display.isDisposed()) return;
        display.asyncExec(() -> { if (widget.isDisposed()) return; r.run();});
    }

    /**
     * Synchronous form of asyncExecIfAlive: the caller waits, and the runnable is skipped if the
     * widget was disposed before it ran.
     */
    public static void syncExecIfAlive(Widget widget, Runnable r) {
        if (widget == null || widget.isDisposed()) return;
        Display display = widget.getDisplay();
        if (display == null || display.isDisposed()) return;
        display.syncExec(() -> { if (widget.isDisposed()) return; r.run();});
    }

    /**
     * Checks only the display before queueing; the runnable itself is not guarded at run time.
     */
    public static void asyncExecIfAlive(Display display, Runnable r) {
        if (display == null || display.isDisposed()) return;
        display.asyncExec(r);
    }

    public static void asyncExecOnDisplay(Runnable r) {
        Display display = getDisplay();
        asyncExecIfAlive(display, r);
    }

    public static void syncExecIfAlive(Display display, Runnable r) {
        if (display == null || display.isDisposed()) return;
        display.syncExec(r);
    }

    public static void syncExecOnDisplay(Runnable r) {
        Display display = getDisplay();
        syncExecIfAlive(display, r);
    }

    /**
     * Creates a cascade item with a drop-down submenu and returns both.
     */
    public static MenuAndItem createSubmenuItem(Menu menu, String txt, Image icon) {
        return createSubmenuItem(menu, txt, icon, null);
    }


    /**
     * A null style uses the two-argument ActionMenuItem constructor; otherwise style is passed as
     * its third argument. Without an icon, applyBlankImage is used instead of an image. The
     * submenu is created on the menu's parent, not on the menu.
     */
    public static MenuAndItem createSubmenuItem(Menu menu, String txt, Image icon, Integer style) {
        final ActionMenuItem item;
        if (null == style){
           item = new ActionMenuItem(menu, SWT.CASCADE);
        } else {
            item = new ActionMenuItem(menu, SWT.CASCADE, style);
        }
        item.setText(txt);
        if (icon == null) {
            item.applyBlankImage();
        } else {
            item.setImage(icon);
        }

        final Menu submenu = new Menu(menu.getParent(), SWT.DROP_DOWN);
        item.setMenu(submenu);
        return new MenuAndItem(submenu, item);
    }

    /**
     * Places the menu at the bottom-left corner of the tool item, converted from tool bar to
     * display coordinates, then shows it.
     */
    public static void showMenuBelow(ToolItem item, Menu menu) {
        Rectangle bounds = item.getBounds();
        Point point = new Point(bounds.x, bounds.y + bounds.height);
        point = item.getParent().toDisplay(point);
        menu.setLocation(point.x, point.y);
        menu.setVisible(true);
    }

    /**
     * Acts only on Linux. It packs the composite, redraws the parent, and then queues a deep
     * layout of the parent for a later event-loop turn. Disposal of the composite and its parent
     * is checked again before that layout runs.
     */
    public static void relayoutOnLinux(Composite comp) {
        if (Platform2.isLinux()) {
            if(comp.getParent() == null ) return;
            comp.pack();
            comp.getParent().redraw();
            comp.getDisplay().asyncExec(() -> {
                if (comp.isDisposed()) return;
                if(comp.getParent() == null ) return;
                if(comp.getParent ().isDisposed()) return;
                comp.getParent().layout(true, true);
            });
        }
    }

    /**
     * Lays the composite out again, with all its children, after controls were added or removed.
     * A disposed or null composite is ignored.
     */
    public static void relayout(Composite comp) {
        if (!isWidgetDisposedOrNull(comp)) {
            comp.layout(true, true);
        }
    }

    /**
     * Styles the control and every control below it with the active theme again: the skin
     * events it sends reach the theme's SWT.Skin listener (ThemeRegistrar).
     */
    public static void applyTheme(Control control) {
        control.reskin(SWT.ALL);
    }

    /**
     * Runs the action with drawing of the control turned off, so the changes it makes show at
     * once; drawing is turned back on even if the action throws.
     */
    public static void runWithRedrawDisabled(Control control, Runnable action) {
        control.setRedraw(false);
        try {
            action.run();
        } finally {
            // A disposed control cannot take setRedraw, so redraw is only turned back on if the
            // action did not dispose it.
            if (!control.isDisposed()) {
                control.setRedraw(true);
            }
        }
    }

    /**
     * Sets the background of the control and of every control below it.
     */
    public static void setBackgroundRecursive(Control control, Color color) {
        control.setBackground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setBackgroundRecursive(child, color);
            }
        }
    }

    /**
     * Sets the foreground of the control and of every control below it.
     */
    public static void setForegroundRecursive(Control control, Color color) {
        control.setForeground(color);
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                setForegroundRecursive(child, color);
            }
        }
    }

    /**
     * Uses 400 as the width passed to the info item.
     */
    public static ToolBar createToolBar(Composite parent, String infoText) {
        return createToolBar(parent, infoText, 400);
    }

    /**
     * The tool bar comes from WidgetFactory2.toolBarFactory. It is left-aligned, vertically
     * centred and does not grab space, and it starts with one info item.
     */
    public static ToolBar createToolBar(Composite parent, String infoText, int width) {
        final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);

        toolBar.setLayoutData(create().alignment( SWT.LEFT , SWT.CENTER ).grab(false,false).build());

        createInfoToolItem(toolBar, infoText, width);

        return toolBar;
    }

    public static ToolItem createInfoToolItem(ToolBar toolBar, String infoText) {
        return createInfoToolItem(toolBar, infoText, 400);
    }

    /**
     * The raw text becomes the tooltip. The listener gets the text from TextUtils2.wrapText with
     * Integer.MAX_VALUE as the width, together with the raw text, the width and the item.
     */
    public static ToolItem createInfoToolItem(ToolBar toolBar, String infoText, int width) {
        final String wrappedText = TextUtils2.wrapText(infoText, Integer.MAX_VALUE);
        ToolItem infoToolItem = new ToolItem(toolBar, SWT.PUSH);

        infoToolItem.setImage(getIcon(GuiIcon.Info));
        infoToolItem.setToolTipText(infoText);
        InfoToolItemListener listener = new InfoToolItemListener(toolBar, wrappedText, width, infoToolItem, infoText);
        infoToolItem.addSelectionListener(listener);

        return infoToolItem;
    }


    /**
     * Like createInfoToolItem, but with no tooltip; the listener gets only the wrapped text, the
     * width and the item.
     */
    public static ToolItem createInfoToolItemNoTooltip(ToolBar toolBar, String infoText, int width) {
        final String wrappedText = TextUtils2.wrapText(infoText, Integer.MAX_VALUE);
        ToolItem infoToolItem = new ToolItem(toolBar, SWT.PUSH);

        infoToolItem.setImage(getIcon(GuiIcon.Info));
        infoToolItem.setToolTipText(null);
        infoToolItem.addSelectionListener(new InfoToolItemNoTooltipListener(toolBar, wrappedText, width, infoToolItem));

        return infoToolItem;
    }

    /**
     * With no source shell, the application icons collected by AppInfo.addIcons are applied.
     * Otherwise the source shell's images are copied, unless getImages returns null.
     */
    public static void copyShellImages(Shell copyShell, Shell pasteShell) {
        if (copyShell == null) {
            List<Image> list = new ArrayList<>();

            AppInfo.addIcons(list);

            pasteShell.setImages(list.toArray(new Image[]{}));
        } else {
            final Image[] imageArray = copyShell.getImages();
            if (null != imageArray) {
                pasteShell.setImages(imageArray);
            }
        }
    }

    /**
     * TabFolder.getSelection returns an array; its first element is returned, or null when nothing
     * is selected.
     */
    public static TabItem getSelectedTabItem(TabFolder tabFolder) {
        final TabItem[] items = tabFolder.getSelection();
        if (ArrayUtils2.isNullOrEmpty(items)) {
            return null;
        }

        return items[0];
    }

    /**
     * Restore the saved size and position of the shell, and save changes to the size and position
     * for the duration of the shell's life.
     *
     * @param key   The settings key.
     * @param shell The shell.
     */
    public static void restoreShellBounds(Shell shell, String key) {
        if (shell == null) {
            return;
        }

        // Adding a hash of the monitor layout to the key gives each monitor configuration its own
        // saved bounds.
        key = key + shellFingerprint(shell);
        Logger.debug("Monitor configuration " + shellFingerprint(shell));
        // The maximized and full-screen flags are restored first, with the shell's current flags
        // as defaults; size and location are only applied to a normal window.
        shell.setMaximized(AppProperties.getInstance().getHistory().loadMaximized(key, shell.getMaximized()));

        shell.setFullScreen(AppProperties.getInstance().getHistory().loadFullscreen(key, shell.getFullScreen()));

        if (!(shell.getMaximized() || shell.getFullScreen())) {
            shell.setSize(AppProperties.getInstance().getHistory().loadSize(key, shell.getSize()));

            // The location before restoring is kept so it can be put back if the saved position
            // overlaps none of the current monitors.
            final Point location = shell.getLocation();
            shell.setLocation(AppProperties.getInstance().getHistory().loadLocation(key, location));

            // Ensure that shell is on one of the monitors
            if (Arrays.asList(shell.getDisplay().getMonitors()).stream().noneMatch(monitor -> isOnMonitor(shell, monitor))) {
                shell.setLocation(location);
            }
        }

        // The one-element array is a mutable flag shared by the close listener and the dispose
        // listener, which both also receive the key.
        final boolean[] resized = new boolean[]{false};
        shell.addListener(SWT.Close, new ShellMoveListener(resized, shell, key));
        shell.addDisposeListener(new ShellStateDisposeListener(resized, shell, key));
    }

    /**
     * Writes the maximized flag, the full-screen flag, the size and the location under the key. A
     * disposed shell is skipped because its state can no longer be read.
     */
    static void saveShellBounds(Shell shell, String key) {
        if (shell.isDisposed()) {
            return;
        }

        AppProperties.getInstance().getHistory().saveMaximized(key, shell.getMaximized());

        AppProperties.getInstance().getHistory().saveFullscreen(key, shell.getFullScreen());

        AppProperties.getInstance().getHistory().saveSize(key, shell.getSize());

        AppProperties.getInstance().getHistory().saveLocation(key, shell.getLocation());
    }

    /**
     * Restore the saved weights of the sash, and save changes to the weights for the duration of its
     * life.
     *
     * @param key   The settings key.
     * @param sash  The sash.
     */
    public static void restoreSashWeights(Shell shell,  String key, ResizableSashForm sash) {
        if (shell == null || sash == null) {
            return;
        }

        // Adding the monitor-layout hash to the key keeps separate weights for each monitor
        // configuration.
        key = key + shellFingerprint(shell);
        Logger.debug("Monitor configuration " + shellFingerprint(shell));
        // setWeights throws IllegalArgumentException when the saved array is null or its length
        // differs from the sash's child count; the current weights then stay and a warning is
        // logged.
        try {
            sash.setWeights(AppProperties.getInstance().getHistory().loadWeights(key, sash.getWeights()));
        } catch (IllegalArgumentException e) {
            Logger.warn("weights value is null or of incorrect length (must match the number of children)");
        }
        // SashWeightsSaver is registered to run when the sash is disposed, with the same key that
        // was used for loading.
        sash.addDisposeListener(new SashWeightsSaver(sash, key));
    }

    /**
     * Restore the saved weights of the sash, and register the given listener to run when the sash is disposed.
     *
     * @param key   The settings key.
     * @param sash  The sash.
     */
    public static void restoreSashWeights(Shell shell,  String key, ResizableSashForm sash, DisposeListener listener) {
        // Unlike the other overload, this one registers no saver of its own; the caller's listener
        // is what runs on dispose.
        if (shell == null || sash == null) {
            return;
        }

        key = key + shellFingerprint(shell);
        Logger.debug("Monitor configuration " + shellFingerprint(shell));
        try {
            sash.setWeights(AppProperties.getInstance().getHistory().loadWeights(key, sash.getWeights()));
        } catch (IllegalArgumentException e) {
            Logger.warn("weights value is null or of incorrect length (must match the number of children)");
        }
        sash.addDisposeListener(listener);
    }

    /**
     * Returns false without selecting when idx is past the last item, e.g. idx 3 in a combo of 3
     * items; any other value, negative ones included, is passed on to Combo.select.
     */
    public static boolean selectComboIndex(Combo combo, int idx) {
        if(combo.getItemCount() <= idx) return false;
        combo.select(idx);
        return true;
    }

    /**
     * A disposed sash is skipped because its weights can no longer be read.
     */
    private static void saveSashWeights(ResizableSashForm sash, String key) {
        if (sash.isDisposed()) {
            return;
        }

        AppProperties.getInstance().getHistory().saveWeights(key, sash.getWeights());
    }

    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a hash key")
    public static String displayFingerprint(Display display) {
        final StringBuilder builder = new StringBuilder();
        builder.append(display.getBounds());
        builder.append(display.getClientArea());
        builder.append(display.getDPI());
        builder.append("DPIAware");
        for (final Monitor monitor : display.getMonitors()) {
            builder.append(monitor.getBounds());
        }
        try {
            return DatatypeConverter.printHexBinary(MessageDigest.getInstance("MD5").digest(builder.toString().getBytes()));
        } catch (NoSuchAlgorithmException e) {
            return builder.toString();
        }
    }

    public static String shellFingerprint(Shell shell) {
        return displayFingerprint(shell.getDisplay());
    }

    /**
     * Uses the display of the application's main shell from AppLauncher.
     */
    public static String mainDisplayFingerprint() {
        return displayFingerprint(AppLauncher.getMainShell().getDisplay());
    }

    /**
     * Passes cancel_warning as the key to showDiscardDialog.
     */
    public static boolean confirmCancel(Shell shell) {
        return showDiscardDialog(shell, "cancel_warning");
    }

    /**
     * True only when MessageDialogs.showRememberedMessage returns 0, the index of the Discard
     * Operation button; ignoreKey is passed through to it.
     */
    public static boolean showDiscardDialog(Shell shell, String ignoreKey) {
        return MessageDialogs.showRememberedMessage(shell, "Discard Operation", "The results of the currently running operation will be discarded.\n\n"
                + "Please note that due to the distributed nature of MongoDB, MongoDB does not return a handle (opid) to your current operation. Therefore, "
                + AppInfo.getName() + " cannot actually cancel the current operation on the server as it does not have any handle to it. "
                + AppInfo.getName() + " will therefore merely discard the results of the current operation.\n\n"
                + "Please consider using " + AppInfo.getName() + "'s Current Operations monitor to explicitly kill long-running, discarded operations.", MessageDialog.QUESTION,
                ignoreKey, new String[]{"Discard Operation", IDialogConstants.CANCEL_LABEL}, 0, 1) == 0;
    }

    /**
     * Adds an empty label that takes one cell of the parent's layout.
     */
    public static void addSpacer(Composite parent) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(LayoutDataBuilder.createLabel().build());
    }

    public static Label createSeparator(Composite parent) {
        return createSeparator(parent, new Point(1, 1));
    }

    public static Label createSeparator(Composite parent, Point minimumSize) {
        return createSeparator(parent, minimumSize, new Point(0, 0));
    }

    /**
     * Any exception from the theme lookup falls back to the system grey. It uses
     * Display.getCurrent(), so it must run on a UI thread.
     */
    private static Color getSeparatorColor() {
        int colorId = SWT.COLOR_GRAY;
        Color color;
        try {
            color = resolveColorFrom("smooth-border",Display.getCurrent().getSystemColor(colorId));
        } catch (Exception e){
            color = Display.getCurrent().getSystemColor(colorId);
        }
        return color;
    }
    /**
     * The label only serves as a drawing surface: a one-pixel line is painted at y = 0 across its
     * full width.
     */
    public static Label createSeparator(Composite parent, Point minimumSize, Point padding) {
        // The colour is read once here, so the line keeps this colour for the life of the
        // separator.
        final Color argColor = getSeparatorColor();
        final Label label = new Label(parent, SWT.HORIZONTAL);
        label.setLayoutData(LayoutDataBuilder.createLabel().minimumSize(minimumSize).span(-1, 1).indent(padding).grab(true, false).build());

        label.addPaintListener(event -> {
            final GC gc = event.gc;
            gc.setForeground(argColor);
            gc.drawLine(-1, 0, label.getBounds().width, 0);
        });

        return label;
    }

    public static Label createVerticalSeparator(Composite parent) {
        return createVerticalSeparator(parent, LayoutDataBuilder.createLabel().span(1, -1).grab(false, false).build());
    }

    /**
     * The line is drawn at x = widthHint / 2, in the middle of the hinted width; an unset hint
     * (SWT.DEFAULT, -1) gives x = 0. The separator colour is read once at creation.
     */
    public static Label createVerticalSeparator(Composite parent, GridData gridData) {
        final Color argColor = getSeparatorColor();
        final Label label = new Label(parent, SWT.VERTICAL);
        label.setLayoutData(gridData);

        label.addPaintListener(event -> {
            final GC gc = event.gc;
            gc.setForeground(argColor);
            gc.drawLine(gridData.widthHint / 2, -1, gridData.widthHint / 2, label.getBounds().height);
        });

        return label;
    }

    /**
     * Appends the section break after the tool bar's existing items.
     */
    public static List getToolBarSections(ToolBar toolBar) {
        return buildToolBarSections(toolBar, toolBar.getItemCount());
    }

    /**
     * Inserts a visual section break at index and returns the items and controls it created. On
     * Linux with a non-native theme this is one native vertical separator item. Otherwise it
     * inserts three items at index, index + 1 and index + 2: a 4-pixel spacer, a separator item
     * holding a painted vertical line, and another spacer. The list then has six entries: each
     * spacer with its control, and the line label with its item.
     */
    public static List buildToolBarSections(ToolBar toolBar, int index) {
        List ret = new ArrayList<>();
        if (Platform2.isLinux() && !ThemeSettings.instance.isNativeTheme()) {//linux gtk
            ToolItem separate = new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL, index);
            ret.add(separate);
        } else {
            ToolItem spacerItemControl = SwtUtils.createSpacerToolItem(toolBar, 4, index++);
            ret.add(spacerItemControl);
            ret.add(spacerItemControl.getControl());
            ToolItem item3 = new ToolItem(toolBar, SWT.SEPARATOR, index++);
            Label vertical = createVerticalSeparator(toolBar);
            item3.setControl(vertical);
            ret.add(vertical);
            ret.add(item3);
            ToolItem spacerItemControl1 = SwtUtils.createSpacerToolItem(toolBar, 4, index);
            ret.add(spacerItemControl1);
            ret.add(spacerItemControl1.getControl());
        }
        return ret;
    }

    public static boolean isWidgetDisposedOrNull(Widget widget) {
        if(widget == null) {
            return true;
        }
        return widget.isDisposed();
    }

    public static boolean isDisplayDisposedOrNull(Display display) {
        if(display == null) {
            return true;
        }
        return display.isDisposed();
    }

    /**
     * True when at least one argument is null or disposed. Every argument is checked, with no
     * early exit, and an empty call gives false.
     */
    public static boolean anyDisposed(Widget ... args) {
        boolean ret = false;
        for(Widget w : args){
            ret |= isWidgetDisposedOrNull(w);
        }
        return ret;
    }

    public static boolean isResourceDisposedOrNull(Resource resource) {
        if(resource == null) {
            return true;
        }
        return resource.isDisposed();
    }

    public static boolean isWidgetAlive(Widget widget) {
        return !isWidgetDisposedOrNull(widget);
    }

    public static boolean isDisplayAlive(Display display) {
        return !isDisplayDisposedOrNull(display);
    }

    public static void setBackgroundIfAlive(Control widget, Color color) {
        if(isWidgetDisposedOrNull(widget)){
            return;
        }else{
            widget.setBackground(color);
        }
    }

    public static void setBackgroundIfAlive(ToolItem widget, Color color) {
        if(isWidgetDisposedOrNull(widget)){
            return;
        }else{
            widget.setBackground(color);
        }
    }

    @SafeVarargs
   
    public static void setBackgroundExcept(Control widget, Color color , Class...classes) {
        if(widget instanceof Composite) {
            Arrays.stream(
                    ((Composite) widget).getChildren()).forEach(subwidget -> {
                setBackgroundExcept(subwidget, color, classes);
            });
        }
        if(Arrays.stream(classes).noneMatch(clazz -> clazz.isInstance(widget))) {
            widget.setBackground(color);
        }
    }

    public static void setForegroundIfAlive(Control widget, Color color) {
        if(isWidgetDisposedOrNull(widget)){
            return;
        }else{
            widget.setForeground(color);
        }
    }



    /**
     * Fills the rectangle spanned by two corner points given in any order, grown by borderShift on
     * every side. Example: p1 = (10,5), p2 = (2,8) and shift 1 fill from (1,4) with size 10x5.
     */
    public static void fillBetweenPoints(GC gc,Point p1, Point p2, int borderShift) {
        int x = Math.min(p1.x, p2.x);
        int y = Math.min(p1.y, p2.y);
        int width = Math.max(p1.x, p2.x);
        int height = Math.max(p1.y, p2.y);
        gc.fillRectangle(x - borderShift, y - borderShift , width - x + 2 * borderShift, height - y+ 2 * borderShift);
    }

    /**
     * Goes into child composites instead of setting them as leaves, and sets each composite after
     * its children. A null composite is ignored.
     */
    public static void setEnabledRecursive(Composite comp, boolean enabled) {
        if(comp == null){
            return;
        }
        Control[] children = comp.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Composite) {
                setEnabledRecursive((Composite) children[i], enabled);
            } else {
                children[i].setEnabled(enabled);
            }
        }
        comp.setEnabled(enabled);
    }

    /**
     * An IconTabFolder gets the same context menu as createTabFolder plus a Rename entry.
     */
    public static IconTabFolder createEditableTabFolder(Composite parent) {
        IconTabFolder sTabFolder = new IconTabFolder(parent);
        addTabContextMenu(sTabFolder);
        return sTabFolder;
    }

    public static TabFolder2 createTabFolder(Composite parent) {
        TabFolder2 tabFolder = new TabFolder2(parent, true);
        addTabContextMenu(tabFolder);
        return tabFolder;
    }

    /**
     * A MouseDown listener handles closing through TabCloseListener. The MenuDetect listener
     * builds a new popup menu for the tab under the pointer each time it fires.
     */
    private static void addTabContextMenu(TabFolder2 tabFolder) {
        tabFolder.addListener(SWT.MouseDown, new TabCloseListener(tabFolder));

        tabFolder.addListener(SWT.MenuDetect, event -> {
            // MenuDetect coordinates are relative to the display and are mapped into the folder to
            // find the item; a click outside every tab shows nothing.
            final Point pt = event.display.map(null, tabFolder, new Point(event.x, event.y));
            final CTabItem item = tabFolder.getItem(pt);
            if (item == null) {
                return;
            }

            final Menu menu = new Menu(tabFolder.getShell(), SWT.POP_UP);

            // Only tabs that show a close button get a menu.
            if (item.getShowClose()) {
                final ActionMenuItem closeItem = ActionMenuItem.create("&Close Tab", menu, e -> {
                    // The close action checks TabCloseUtils.canCloseTab and the close button again
                    // at click time, because the state can change while the menu is open.
                    if (TabCloseUtils.canCloseTab(item) && item.getShowClose()) {
                        item.dispose();
                    }
                });
                closeItem.setEnabled(item.getShowClose());

                final ActionMenuItem closeOtherItem = ActionMenuItem.create("Close &Other Tabs", menu, e -> TabCloseUtils.closeOtherTabs(item));
                // Close Other Tabs needs more than one tab; the left and right entries need at
                // least one tab on that side.
                closeOtherItem.setEnabled(tabFolder.getItemCount() > 1);

                final ActionMenuItem closeAllToLeftItem = ActionMenuItem.create("Close Tabs to the &Left", menu, e -> TabCloseUtils.closeTabsBefore(item));
                closeAllToLeftItem.setEnabled(!TabCloseUtils.getTabsBefore(item).isEmpty());

                final ActionMenuItem closeAllToRightItem = ActionMenuItem.create("Close Tabs to the &Right", menu, e -> TabCloseUtils.closeTabsAfter(item));
                closeAllToRightItem.setEnabled(!TabCloseUtils.getTabsAfter(item).isEmpty());

                final ActionMenuItem closeAllItem = ActionMenuItem.create("Close &All Tabs", menu, e -> TabCloseUtils.folderHasCloseableTabs(tabFolder));
                closeAllItem.setEnabled(tabFolder.getItemCount() > 1);

                // Rename exists only for IconTabFolder; its listener gets the folder-relative
                // point of the click.
                if (tabFolder instanceof IconTabFolder) {
                    final MenuItem renameItem = ActionMenuItem.create("Rename Tab...", menu, createRenameListener(pt, tabFolder));
                    renameItem.setEnabled(true);
                }

                if (menu.getItems().length > 0) {
                    showAndDisposeOnHide(menu);
                }
            }
        });
    }

    private static SelectionAdapter createRenameListener(Point location, TabFolder2 tabFolder) {
        return new RenameTabListener(tabFolder, location);
    }

    /**
     * Shows a popup menu and disposes it after it hides. A null menu throws NullPointerException,
     * and a menu without POP_UP style throws IllegalArgumentException.
     */
    public static void showAndDisposeOnHide(Menu menu) {
        if (menu == null) {
            throw new NullPointerException("Context menu is null.");
        }

        if ((menu.getStyle() & SWT.POP_UP) == 0) {
            throw new IllegalArgumentException();
        }

        menu.setVisible(true);

        // Disposal is queued with asyncExec, so it happens after the Hide handling returns rather
        // than inside it. The queued step checks again in case the menu was already disposed.
        menu.addListener(SWT.Hide, evt -> {
            evt.display.asyncExec(() -> {
                if (menu.isDisposed()) {
                    return;
                }
                menu.dispose();
            });
        });
    }

    /**
     * Returns 96 when the calling thread has no display.
     */
    public static int getDpiX() {
        Display primaryScreen = Display.getCurrent();
        if(primaryScreen != null) {
            return primaryScreen.getDPI().x;
        }else {
            return 96;
        }
    }

    /**
     * Returns 96 when the calling thread has no display.
     */
    public static int getDpiY() {
        Display primaryScreen = Display.getCurrent();
        if(primaryScreen != null) {
            return primaryScreen.getDPI().y;
        }else {
            return 96;
        }
    }

    /**
     * Scales a 96-dpi pixel value to the current horizontal DPI and truncates the result: at 144
     * dpi 10 gives 15, at 120 dpi 10 gives 12 (12.5 truncated). At 96 dpi or below the value is
     * returned unchanged.
     */
    public static int scaleX(int i) {
        if(getDpiX() <= 96) return i;
        return Float.valueOf(i * (getDpiX() / 96f)).intValue();
    }

    /**
     * Vertical form of scaleX, using the vertical DPI; it never shrinks values below 96 dpi.
     */
    public static int scaleY(int i) {
        if(getDpiY() <= 96) return i;
        return Float.valueOf(i * (getDpiY() / 96f)).intValue();
    }

    /**
     * Inverse of scaleX, also truncating: at 144 dpi 15 gives 10. Whether to unscale at all is
     * decided by isHighDpi, which looks at the vertical DPI.
     */
    public static int unscaleX(int x) {
        if(!isHighDpi()) return x;
        return Float.valueOf(x * (96f / getDpiX())).intValue();
    }

    /**
     * Inverse of scaleY, also truncating; it is skipped when isHighDpi is false.
     */
    public static int unscaleY(int y) {
        if(!isHighDpi()) return y;
        return Float.valueOf(y * (96f / getDpiY())).intValue();
    }

   


    /**
     * Ratio of the default display's horizontal DPI to 96, never below 1, e.g. 1.5 at 144 dpi;
     * unlike scaleX, it is not truncated.
     */
    public static double getScaleFactorX() {
        return Math.max(Display.getDefault().getDPI().x / 96d, 1);
    }

    /**
     * Only the vertical DPI decides; more than 96 counts as high DPI.
     */
    public static boolean isHighDpi() {
        return getDpiY() > 96;
    }

    /**
     * Ratio of the default display's vertical DPI to 96, never below 1.
     */
    public static double getScaleFactorY() {
        return Math.max(Display.getDefault().getDPI().y / 96d, 1);
    }

    /**
     * @param toolbar
     *            The toolbar in which to create the spacer.
     * @param width
     *            The width of the spacer in pixels.
     * @return The spacer toolitem
     */
    public static ToolItem createSpacerToolItem(ToolBar toolbar, int width) {
        return createSpacerToolItem(toolbar, width, false);
    }

    /**
     * Inserts at index and uses the tool bar's background as the spacer's colour.
     */
    public static ToolItem createSpacerToolItem(ToolBar toolbar, int width, int index) {
        return createSpacerToolItem(toolbar, width, false, toolbar.getBackground(), index);
    }

    /**
     * Appends after the tool bar's existing items and uses the tool bar's background.
     */
    public static ToolItem createSpacerToolItem(ToolBar toolbar, int width, boolean isSearchBar) {
        return createSpacerToolItem(toolbar, width, isSearchBar, toolbar.getBackground(), toolbar.getItemCount());
    }

    /**
     * The separator width is scaled from 96 dpi.
     */
    public static ToolItem createSpacerToolItem(ToolBar toolbar, int width, boolean isSearchBar, Color bg, int index) {

        final ToolItem item = new ToolItem(toolbar, SWT.SEPARATOR, index);
        item.setWidth(scaleX(width));
        // Fill the separator with an empty control, except for search bars on OS X.
        if ((!Platform2.isMac() && isSearchBar) || !isSearchBar) {
            final Composite comp = new Composite(toolbar, SWT.NONE);
            comp.setSize(0, 0);
            comp.setBackground(bg);
            item.setControl(comp);
        }

        return item;
    }

    /**
     * Create a check box button. On OS X, a mouse listener is added to the button.
     *
     * @param parent The parent to host the button.
     * @return The button.
     */
    public static Button createButton(Composite parent) {
        Button button = new Button(parent, SWT.CHECK);
        if (Platform2.isMac()) {
            button.addMouseListener(new ButtonMacMouseListener(button));
        }
        return button;
    }

    /**
     * Create a combo widget. On OS X, a mouse listener is added to the combo.
     *
     * @param parent The parent to host the combo.
     * @return The combo.
     */
    public static Combo createCombo(Composite parent) {
        // The combo comes from WidgetFactory2.comboFactory; on Mac it also gets
        // ComboMacMouseListener.
        Combo combo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);
        if (Platform2.isMac()) {
            combo.addMouseListener(new ComboMacMouseListener(combo));
        }
        return combo;
    }

    /**
     * Embeds a JavaFX RegionStack in an SWT scrolled composite through an FXCanvas and returns the
     * region; the caller fills the region, not the composite.
     */
    public static RegionStack createScrollableFxPane(Composite parent, boolean hscroll, boolean vscroll, double width) {
        final AtomicReference<RegionStack> ref = new AtomicReference<>();
        // The composite is created before the region exists, so it gets an AtomicReference that is
        // filled a few lines below.
        final ScrolledComposite scrollPane = new SizeReportingScrolledComposite(parent, (hscroll ? SWT.H_SCROLL : 0) | (vscroll ? SWT.V_SCROLL : 0), ref);

        scrollPane.setLayoutData(LayoutDataBuilder.createLabel().grab(true, true).build());

        final FXCanvas canvas = new FXCanvas(scrollPane, SWT.NONE);

        final RegionStack region = new RegionStack();
        ref.set(region);
        region.setFillWidth(true);
        if(ThemeSettings.instance.isThemeApplied()) {
            // With a theme applied, each channel of the secondary-background alias colour, alpha
            // included, is converted from 0 to 255 into JavaFX's 0 to 1; otherwise the background
            // is white.
            region.setBackground(new Background(new BackgroundFill(new javafx.scene.paint.Color(Theme.aliasColor("secondary-background").getRed()/255d, Theme.aliasColor("secondary-background").getGreen()/255d, Theme.aliasColor("secondary-background").getBlue()/255d, Theme.aliasColor("secondary-background").getAlpha()/255d), CornerRadii.EMPTY, Insets.EMPTY)));
        } else {
            region.setBackground(new Background(new BackgroundFill(javafx.scene.paint.Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
        }
        region.setAlignment(Pos.TOP_CENTER);

        // Whenever the region's total height changes, the scroll pane's minimum height follows it
        // plus 20 scaled pixels, so the vertical scroll range covers all content.
        region.totalHeightProperty() .addListener((observable, oldValue, newValue) -> scrollPane.setMinHeight((int) newValue.doubleValue() + SwtUtils.scaleY(20)));

        canvas.setScene(new Scene(region.getRoot()));
        // The minimum width is the given width plus 80 scaled pixels.
        scrollPane.setMinWidth(((int) width) + SwtUtils.scaleX(80));
        scrollPane.setExpandHorizontal(true);
        scrollPane.setExpandVertical(true);

        scrollPane.setContent(canvas);

        return region;
    }

    public static void addLinkHandler(Link link) {
        link.addSelectionListener(new LinkSelectionListener());
    }

    /**
     * Accepts both the main Enter key and the keypad Enter key.
     */
    public static boolean isEnterKey(int keyCode) {
        return keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR;
    }

    /**
     * A popup menu with a single Copy item that runs copyAction.
     */
    private static Menu createCopyMenu(Shell shell, SelectionAdapter copyAction) {
            final Menu menu = new Menu(shell, SWT.POP_UP);
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("Copy");
            item.addSelectionListener(copyAction);
        return menu;
    }

    /**
     * For a GridTable, each time the menu shows and getRanges returns exactly two values, Copy
     * Alias and Copy Name items are added. The item-count check (fewer than 3) keeps them from
     * being added again on later shows. Their listeners keep the ranges array from the show that
     * created them.
     */
    public static Menu attachCopyMenu(Control control) {
        final Menu menu = createCopyMenu(control .getShell (), new TextCopyListener(control));
        if (control instanceof GridTable) {
            final GridTable table = (GridTable) control;
            table.onMenuShow(() -> {
                final int[] ranges = table.getRanges();
                if (ranges.length == 2 && menu.getItemCount() < 3) {
                    MenuItem copyAliasItem = new MenuItem(menu, SWT.NONE);
                    copyAliasItem.setText("Copy Alias");
                    copyAliasItem.addSelectionListener(new CellCopyListener(table, ranges));

                    MenuItem copyNameItem = new MenuItem(menu, SWT.NONE);
                    copyNameItem.setText("Copy Name");
                    copyNameItem.addSelectionListener(new NameCopyListener(table, ranges));
                }
            });
        }

        control.setMenu(menu);
        return menu;
    }

    /**
     * On each right-button press (button 3) a new copy menu is created, shown, and then set as the
     * combo's menu; other buttons are ignored.
     */
    public static void attachContextMenu(Combo combo) {
        combo.addListener(SWT.MouseDown, e -> {
            if (e.button != 3) {
                return;

            }
            final Menu menu = createCopyMenu(combo.getShell (), new ComboCopyListener(combo));
            menu.setVisible(true);


            combo.setMenu(menu);
        });
    }

    /**
     * Makes a bold font from the first FontData of the control's current font, at the same height,
     * and sets it on the control. The font is disposed when the control is, so its lifetime is
     * tied to the control. If the font has no data, null is returned and nothing changes.
     */
    public static Font createBoldFont(Control control) {
        FontData fontData[] = control.getFont().getFontData();

        if(fontData == null || fontData.length == 0) {
            return null;
        }

        Font boldFont = new Font(control.getDisplay(), new FontData(fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD));
        control.addDisposeListener(event -> boldFont.dispose());

        control.setFont(boldFont);
        return boldFont;
    }


    /**
     * Copy menu for a CLabel, whose copy action comes from LabelCopyListener.
     */
    public static void attachCopyMenu(CLabel label) {
        label.setMenu(createCopyMenu(label.getShell(), new LabelCopyListener(label)));
    }

    /**
     * Off Mac, the horizontal and vertical scroll bar positions are the origin, so the scrollable
     * needs both bars. On Mac, the origin of the Cocoa scroll view's content-view bounds is read
     * by reflection. Any failure there is logged and gives null.
     */
    public static Marker getScrollOrigin(Scrollable field) {
        if (!Platform2.isMac()) {
            return new ScrollOriginImpl(field.getHorizontalBar().getSelection(), field.getVerticalBar().getSelection());
        }

        try {
            final String scrollViewName = Scrollable.class.getCanonicalName();
            final String contentViewName = "org.eclipse.swt.internal.cocoa.NSView";
            final String scrollView = "org.eclipse.swt.internal.cocoa.NSScrollView";

            final Object scrollView1 = ReflectionUtils.reflect(scrollViewName, field, "scrollView");
            final Object contentView = ReflectionUtils.reflect(scrollView, scrollView1, "contentView", new Object[0]);
            final Object bounds = ReflectionUtils.reflect(contentViewName, contentView, "bounds", new Object[0]);
            final double x = (Double) ReflectionUtils.reflect("org.eclipse.swt.internal.cocoa.NSRect", bounds, "x");
            final double y = (Double) ReflectionUtils.reflect("org.eclipse.swt.internal.cocoa.NSRect", bounds, "y");

            return new ScrollOriginImpl(x, y);
        } catch (Exception e) {
            Logger.error(e, "Unable to query ScrollRegion for Scrollable.");
            return null;
        }
    }

    /**
     * Accepts only a Marker made by getScrollOrigin, since it is cast to ScrollOriginImpl. Off Mac
     * the positions are truncated to int and set on the scroll bars. On Mac an NSPoint is built by
     * reflection and the document view is scrolled to it; failures are logged and ignored.
     */
    public static void setScrollOrigin(Scrollable field, Marker origin_) {
        final ScrollOriginImpl origin = (ScrollOriginImpl) origin_;
        if (!Platform2.isMac()) {
            field.getHorizontalBar().setSelection((int) origin.horizontal);
            field.getVerticalBar().setSelection((int) origin.vertical);
            return;
        }

        try {
            final String scrollViewName = Scrollable.class.getCanonicalName();
            final String contentViewName = "org.eclipse.swt.internal.cocoa.NSView";
            final String scrollViewName2 = "org.eclipse.swt.internal.cocoa.NSScrollView";
            final String pointName = "org.eclipse.swt.internal.cocoa.NSPoint";

            final Object scrollView = ReflectionUtils.reflect(scrollViewName, field, "scrollView");
            final Object point = ReflectionUtils.reflect(pointName);
            ReflectionUtils.reflect(pointName, point, "x", origin.horizontal);
            ReflectionUtils.reflect(pointName, point, "y", origin.vertical);

            final Object contentView = ReflectionUtils.reflect(scrollViewName2, scrollView, "documentView", new Object[0]);
            ReflectionUtils.reflect(contentViewName, contentView, "scrollPoint", new Object[]{point});
        } catch (Exception e) {
            Logger.error(e, "Unable to set ScrollRegion for Scrollable.");
        }

    }

    /**
     * Calls each Selection listener directly with one shared synthetic event, rather than through
     * notifyListeners. doit is reset to true before each call, so a listener that clears it does
     * not affect the next. Only type and widget are set on the event.
     */
    public static void fireSelectionEvent(final Widget widget) {
        final Event event = new Event();
        event.type = SWT.Selection;
        event.widget = widget;
        for (Listener listener : widget.getListeners(SWT.Selection)) {
            event.doit = true;
            listener.handleEvent(event);
        }
    }

    /**
     * Builds a zoom-aware image that reads pixel data from src for each requested zoom (always
     * 100% on Mac). The palette entry for transcolor is marked as the transparent pixel. src must
     * stay undisposed as long as the new image may ask for data.
     */
    public static Image createImageWithTransparentColor(Image src, Color transcolor) {
        return new Image(src.getDevice(), (ImageDataProvider) zoom -> {
            ImageData data;
            if(Platform2.isMac()) {
                data = src.getImageData(100);
            } else {
                data = src.getImageData(zoom);
            }

            data.transparentPixel = data.palette.getPixel(transcolor.getRGB());
            return data;
        });
    }

    public static void showDocumentJsonViewer(Shell shell, Document document) {
        // Resolve the format of the document when the modal is opened.
        final Function<ExportFormat, String> function = format -> new BsonUtils().getConverterFor(format).convertWith(document, OutputMode.NONE).text;

        final JsonDocViewerDialog dialog = new JsonDocViewerDialog(shell, function);
        dialog.setDialogTitle("Document JSON Viewer");
        // The first text uses the dialog's current output format, set before the dialog opens.
        dialog.setJsonText(function.apply(dialog.getOutputFormat()));
        dialog.open();
    }

    /**
     * Two flips together make a 180-degree turn: in a 3x2 image a pixel at (x,y) ends at (2-x,
     * 1-y). The result is a new Image on the same device, and src is left untouched.
     */
    public static Image rotateImage180(Image src) {

        ImageData srcData = src.getImageData();
        srcData = flipImageData(srcData, false); //flip about Y axe
        final ImageData rotated180Data = flipImageData(srcData, true); //flip about X axe; both flips together turn it 180 degrees

        return new Image(src.getDevice(), rotated180Data);
    }

    /**
     * Moves each pixel's bytes to its rotated position and expects whole-byte pixels, with
     * bytesPerPixel taken as bytesPerLine / width. For LEFT and RIGHT, width and height swap.
     * Example: rotating a 3x2 image RIGHT moves source (0,0) to (1,0) and gives a 2x3 result.
     */
    private static ImageData rotateImageData(ImageData imageData, int direction) {
        final int bytesPerPixel = imageData.bytesPerLine / imageData.width;
        final int destBytesPerLine = (direction == SWT.DOWN) ? imageData.width * bytesPerPixel : imageData.height * bytesPerPixel;
        final byte[] newData = new byte[(direction == SWT.DOWN) ? imageData.height * destBytesPerLine : imageData.width * destBytesPerLine];
        int newWidth = 0, newHeight = 0;
        for (int srcY = 0; srcY < imageData.height; srcY++) {
            for (int srcX = 0; srcX < imageData.width; srcX++) {

                int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
                switch (direction) {
                    case SWT.DOWN: // Rotate 180 degrees counterclockwise
                        destX = imageData.width - srcX - 1;
                        destY = imageData.height - srcY - 1;
                        newWidth = imageData.width;
                        newHeight = imageData.height;
                        break;
                    case SWT.LEFT: // Rotate 90 degrees counterclockwise
                        destX = srcY;
                        destY = imageData.width - srcX - 1;
                        newWidth = imageData.height;
                        newHeight = imageData.width;
                        break;
                    case SWT.RIGHT: // Rotate 90 degrees clockwise
                        destX = imageData.height - srcY - 1;
                        destY = srcX;
                        newWidth = imageData.height;
                        newHeight = imageData.width;
                        break;
                }
                destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
                srcIndex = (srcY * imageData.bytesPerLine) + (srcX * bytesPerPixel);
                System.arraycopy(imageData.data, srcIndex, newData, destIndex, bytesPerPixel);
            }
        }
        return new ImageData(newWidth, newHeight, imageData.depth, imageData.palette, imageData.scanlinePad, newData);
    }

    /**
     * Copies each pixel's bytes to its mirrored position: true reverses the rows, false reverses
     * the columns. Destination rows are width * bytesPerPixel bytes long, inside a buffer the same
     * size as the source data.
     */
    private static ImageData flipImageData(ImageData srcData, boolean isUpsideDown) {
        int bytesPerPixel = srcData.bytesPerLine / srcData.width;
        int destBytesPerLine = srcData.width * bytesPerPixel;
        byte[] newData = new byte[srcData.data.length];
        for (int srcY = 0; srcY < srcData.height; srcY++) {
            for (int srcX = 0; srcX < srcData.width; srcX++) {
                int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
                if (isUpsideDown) {
                    // Flip vertically (destY is inverted)
                    destX = srcX;
                    destY = srcData.height - srcY - 1;
                } else {
                    // Mirror horizontally (destX is inverted)
                    destX = srcData.width - srcX - 1;
                    destY = srcY;
                }
                destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
                srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
                System.arraycopy(srcData.data, srcIndex, newData, destIndex, bytesPerPixel);
            }
        }
        return new ImageData(srcData.width, srcData.height, srcData.depth, srcData.palette, srcData.scanlinePad, newData);
    }


    /**
     * Maps an alignment to the value to use on this platform. On Linux, unless
     * Platform2.isUbuntu20_04 is true, UP and DOWN are swapped; elsewhere they pass through. Any
     * other value, 0 included, becomes 0.
     */
    public static int mirrorAlignmentForPlatform(int alignmentMode) {
        int realAlignmentMode = 0;
        if(Platform2.isLinux() && !Platform2.isUbuntu20_04()) {
            // UP and DOWN are swapped here
            if(alignmentMode == SWT.UP) {
                realAlignmentMode = SWT.DOWN;
            } else if(alignmentMode == SWT.DOWN) {
                realAlignmentMode = SWT.UP;
            }
        } else {
            if(alignmentMode == SWT.UP || alignmentMode == SWT.DOWN) {
                realAlignmentMode = alignmentMode;
            }
        }
        return realAlignmentMode;
    }


    /**
     * Steps through the cycle 0, UP, DOWN and back to 0; any unknown value restarts at 0.
     */
    public static int nextAlignment(int currentMode) {
        if (currentMode == SWT.DOWN) {
            return 0;
        } else if (currentMode == SWT.UP) {
            return SWT.DOWN;
        } else if (currentMode == 0) {
            return SWT.UP;
        }
        return 0;
    }

    /**
     * Attaches the popup menu to a hidden label that is excluded from layout and added to parent;
     * the parent itself gets no menu. A menu without POP_UP style is ignored.
     */
    public static void attachMenuToComposite(Composite parent, Menu contextMenu) {
        if ((contextMenu.getStyle() & SWT.POP_UP) == 0) {
            return;
        }

        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(create().exclude(true).build());
        label.setVisible(false);
        label.setMenu(contextMenu);
    }

    /**
     * True when the helper, its viewer or the viewer's text widget is missing or disposed.
     */
    public static boolean isEditorDisposed(ContentAssistHelper editor) {
        return editor == null || editor.getViewer() == null || isWidgetDisposedOrNull(editor.getViewer().getTextWidget());
    }

    /**
     * True when any argument counts as disposed under isEditorDisposed; every argument is checked,
     * and an empty call gives false.
     */
    public static boolean anyEditorDisposed(ContentAssistHelper ... args) {
        boolean ret = false;
        for(ContentAssistHelper w : args){
            ret |= isEditorDisposed(w);
        }
        return ret;
    }



    /**
     * The function gets the scrolled composite as parent and must return the Control to show
     * inside it, or the cast fails. The method returns the scrolled composite, not the content.
     */
    public static Composite createScrolledFunctionPane(Composite parent, Function contentFactoryFct) {
        final ScrolledComposite scrollPane = new ScrolledComposite(parent, SWT.V_SCROLL);
        scrollPane.setLayout(withPlatformSpacing().build());
        scrollPane.setExpandVertical(true);
        scrollPane.setExpandHorizontal(true);

        final Control pane = ((Control)contentFactoryFct.apply(scrollPane));
        scrollPane.setContent(pane);
        return scrollPane;
    }

    public static IInputValidator createTabNameValidator() {
        // Following IInputValidator, null means valid: a name of 125 characters passes, and one of
        // 126 gets the error message.
        return newText -> newText.length() > 125 ? "Tab name is too long (Maximum 125 characters)" : null;
    }

    /**
     * On Linux the column provider is wrapped in DelegatingLabelProvider inside a
     * DelegatingStyledCellLabelProvider; elsewhere it is returned unchanged.
     */
    public static CellLabelProvider wrapLabelProvider(ColumnLabelProvider colLabelProvider) {
        if (Platform2.isLinux()) {
            return new DelegatingStyledCellLabelProvider(new DelegatingLabelProvider(colLabelProvider));
        } else {
            return colLabelProvider;
        }
    }

    /**
     * Makes a faded copy whose pixel data is read from image for each requested zoom (100% on
     * Mac), so the source must stay undisposed.
     */
    public static Image createDisabledImage(Image image) {
        return new Image(image.getDevice(), (ImageDataProvider) zoom -> {
            ImageData data;
            if(Platform2.isMac()) {
                data = image.getImageData(100);
            } else {
                data = image.getImageData(zoom);
            }

            // Without an alpha channel, one is built from the transparency mask: 255 where the
            // mask is set, 0 elsewhere. The transparent pixel and mask data are then cleared, so
            // only alpha decides transparency.
            if (data.alphaData == null) {
                final ImageData mask = data.getTransparencyMask();
                data.alphaData = new byte[data.width * data.height];
                for (int y = 0; y < data.height; y++) {
                    for (int x = 0; x < data.width; x++) {
                        data.alphaData[y * data.width + x] = (byte) (mask.getPixel(x, y) != 0 ? 255 : 0);
                    }
                }
                data.transparentPixel = -1;
                data.maskData = null;
            }

            // Make every non-transparent pixel partially transparent.
            for (int i = 0; i < data.alphaData.length; i++) {
                // Pixels that are fully transparent stay that way; all others get alpha 90 out of
                // 255.
                if (data.alphaData[i] != 0) {
                    data.alphaData[i] = 90;
                }
            }

            return data;
        });
    }

    /**
     * A wrapping Link when isLink is true, otherwise a wrapping Label; either one grabs horizontal
     * space.
     */
    public static Control createLinkOrLabel(Composite parent, boolean isLink) {
        Control label = isLink ? new Link(parent, SWT.WRAP) : new org.eclipse.swt.widgets.Label(parent, SWT.WRAP);
        label.setLayoutData(LayoutDataBuilder.createLabel().grab(true, false).build());
        return label;
    }

    public static Integer parseIntOrNull(Text control){
        // Returns null for empty or non-numeric text, including text with surrounding spaces,
        // since parseInt does not trim.
        try {return Integer.parseInt(control.getText());} catch(NumberFormatException e){return null;}
    }

    // ---------------------------------------------------------------------------------------------
    // The names the helpers above are called by across the application

    /**
     * Creates a separator line spanning cells of the parent's grid.
     *
     * @param span Columns and rows the separator spans.
     */
    public static Label createSpanningSeparator(Composite parent, Point span) {
        // Overrides the spans on the layout data set by createSeparator, which must therefore be a
        // GridData.
        Label label = createSeparator(parent);
        ((GridData) label.getLayoutData()).horizontalSpan = span.x;
        ((GridData) label.getLayoutData()).verticalSpan = span.y;
        return label;
    }

    /**
     * Adds an empty label spanning cells of the parent's grid.
     *
     * @param span Columns and rows the spacer spans.
     */
    public static Label createSpacer(Composite parent, Point span) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(LayoutDataBuilder.createLabel().span(span).build());
        return spacer;
    }

    /**
     * Creates a plain label laid out like the labels of a form.
     */
    public static Label createLabel(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.createLabel().build());
        return label;
    }

    /** Adds a separator item to a tool bar. */
    public static ToolItem addSeparator(ToolBar toolBar) {
        return new ToolItem(toolBar, SWT.SEPARATOR);
    }

    /** Applies the dialog font to a composite and all its children. */
    public static void applyDialogFont(Composite composite) {
        org.eclipse.jface.dialogs.Dialog.applyDialogFont(composite);
    }

    /**
     * Adds a help icon that explains a setting in its tooltip.
     *
     * @param parent Composite to add the icon to.
     * @param text Explanation shown when hovering the icon.
     * @return The icon label.
     */
    public static Label createHelpHint(Composite parent, String text) {
        Label icon = new Label(parent, SWT.NONE);
        icon.setImage(getIcon(GuiIcon.Help));
        icon.setToolTipText(text);
        icon.setLayoutData(LayoutDataBuilder.createLabel().build());
        return icon;
    }

    /**
     * Same as {@link #createHelpHint(Composite, String)}, with the tooltip text wrapped into lines
     * no wider than the given width.
     *
     * @param width Widest line of the tooltip, in 96 dpi pixels.
     */
    public static Label addHelpIcon(Composite parent, String text, int width) {
        // The tooltip from createHelpHint is replaced by the wrapped text; width is scaled from 96
        // dpi before wrapping.
        Label icon = createHelpHint(parent, text);
        icon.setToolTipText(wrapText(icon, text, scaleX(width)));
        return icon;
    }

    /**
     * Breaks each paragraph of a text between words, so no line is wider than the given width in
     * the control's font. A single word wider than that keeps its own line.
     */
    private static String wrapText(Control control, String text, int width) {
        // A GC is needed to measure text in the control's font; it is disposed in finally even if
        // measuring fails.
        GC gc = new GC(control);
        try {
            StringBuilder out = new StringBuilder();
            // The -1 limit keeps trailing empty paragraphs, so blank lines in the text stay in the
            // result.
            for (String paragraph : text.split("\n", -1)) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                StringBuilder line = new StringBuilder();
                for (String word : paragraph.split(" ")) {
                    // A word starts a new line only when the current line already has text, so an
                    // overlong word sits alone. Example: with width 50, each word 15 px and a
                    // space 5 px, "aa bb" measures 35 and "aa bb cc" 55, so the result is "aa bb"
                    // then "cc".
                    if (line.length() > 0 && gc.textExtent(line + " " + word).x > width) {
                        out.append(line).append('\n');
                        line.setLength(0);
                    }
                    if (line.length() > 0) {
                        line.append(' ');
                    }
                    line.append(word);
                }
                out.append(line);
            }
            return out.toString();
        } finally {
            gc.dispose();
        }
    }

    /**
     * Adds an information icon that explains a setting in its tooltip.
     */
    public static Label addInfoIcon(Composite parent, String text) {
        // Keeps createHelpHint's layout and tooltip and swaps only the image.
        Label icon = createHelpHint(parent, text);
        icon.setImage(getIcon(GuiIcon.Info));
        return icon;
    }
}
