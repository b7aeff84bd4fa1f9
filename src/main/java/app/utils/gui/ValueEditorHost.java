/*
 * A popup shell near an anchor point that shows styled text in a GridTable, with an optional
 * Refresh link and optional closing on hover. The constructor creates the shell through
 * FormLayouts and attaches mouse, focus and selection listeners from helper classes. setStyledText
 * puts the bold title in front of the text, lays out and packs the shell, positions it at the
 * stored location, then calls reposition. reposition shrinks the shell when it fits neither below
 * nor above on its monitor. close disposes the shell and runs onClose, while fireShow runs onShow
 * at most once per 500 ms.
 */
package app.utils.gui;

import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;
import static t3.utils.widgets.SwtUtils.unscaleX;

import com.google.common.base.Strings;

import java.util.Date;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * A tooltip-like popup for displaying text.
 */
public class ValueEditorHost {
    /**
     * Created in the constructor; dispose, isDisposed and isVisibleTooltip all work on it.
     */
    Shell shell;

    /**
     * The text control found inside the shell by FormLayouts.findTextControl.
     */
    GridTable textArea;

    private String title;

    /**
     * Null unless the constructor's refresh flag was true.
     */
    Link refreshLink;

    /**
     * Point that positionPopup places the shell from; setLocation and reposition replace it.
     */
    private Point location = new Point(0, 0);
    private Runnable onShow;
    private Runnable onClose;
    /**
     * Time of the last onShow run in epoch milliseconds; starting at 0 lets the first fireShow
     * through.
     */
    private long lastShownTime = 0;
    /**
     * Set only when hover closing is requested; reposition removes it from the text area once the
     * shell has to shrink.
     */
    private MouseTrackAdapter mouseTrackListener = null;
    private static final long SHOW_DEBOUNCE_MS = 500;

    /**
     * A null title is stored as an empty string, so setStyledText can test it with isEmpty.
     */
    public ValueEditorHost(final Point anchor, final Shell initialShell, final Control initalControl, final Runnable onShow, final Runnable onClose, final boolean refresh, final boolean mouseTrackListener, final String initialTitle) {
        this.location.x = anchor.x;
        this.location.y = anchor.y;
        this.onShow = onShow;
        this.onClose = onClose;
        this.title = Strings.nullToEmpty(initialTitle);

        // scale +10px down to the right, so the tooltip
        // is not "under the cursor"
        anchor.x += unscaleX(10);

        // anchor is the caller's own Point and now carries the unscaleX(10) shift, while location
        // kept the unshifted coordinates.
        shell = FormLayouts.createPopupAtWithStyle(initialShell, "", 150, 50, false, anchor, false, SWT.V_SCROLL);

        if (mouseTrackListener) {
            shell.addMouseTrackListener(new HoverCloseAdapter(this, initalControl));
        }

        textArea = FormLayouts.findTextControl(shell);
        textArea.setLineSpacing(3);
        textArea.setDragDetect(false);
        textArea.setDoubleClickEnabled(false);
        textArea.addMouseListener(new PopupMouseDownCloser(this));

        if (mouseTrackListener) {
            // Kept in a field, unlike the shell's hover listener, so reposition can remove it from
            // the text area later.
            this.mouseTrackListener = new ExitCloseListener(this, initalControl);
            textArea.addMouseTrackListener(this.mouseTrackListener);
        }

        if (refresh) {
            // The link uses the info background color and sits right-aligned in its own cell;
            // selection, mouse press and focus on it each go to a helper listener.
            refreshLink = new Link(shell, SWT.RIGHT);
            refreshLink.setText("<a>Refresh</a>");
            refreshLink.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            refreshLink.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.RIGHT, SWT.FILL)
                    .span(1, 1)
                    .grab(false, false)
                    .build());
            refreshLink.addSelectionListener(new RefreshOnSelect(this));
            refreshLink.addMouseListener(new PopupMouseDownAdapter(this));
            refreshLink.addFocusListener(new RefreshOnFocus(this));
        }
    }

    public void reposition() {
        final org.eclipse.swt.graphics.Rectangle monitorSize = shell.getMonitor().getClientArea();
        final org.eclipse.swt.graphics.Rectangle rect = shell.getBounds();

        final int padding = 10;
        // Space below is measured to the monitor's bottom edge minus padding. Example with client
        // area y 0 and height 1000: a shell at y 400 that is 800 tall gets 590 below and 410
        // above, fits neither way, and is shrunk to 590 in place.
        int height = (monitorSize.y + monitorSize.height - padding) - rect.y; // height down
        final int height2 = monitorSize.height - height; // height up

        // only shrink when the popup fits neither below nor above
        if (height > rect.height || height2 > rect.height) {
            return;
        }

        org.eclipse.swt.graphics.Point loc = new org.eclipse.swt.graphics.Point(rect.x, rect.y);
        // With the same monitor, a shell at y 700 that is 800 tall gets 290 below and 710 above,
        // so it moves to y 10 and is cut to 710.
        if (height2 > height) {
            height = height2;
            loc.y = monitorSize.y + padding;
        }

        if (mouseTrackListener != null) {
            // After this, leaving the text area no longer reaches ExitCloseListener.
            textArea.removeMouseTrackListener(mouseTrackListener);
        }
        shell.setSize(rect.width, height);
        // When the Refresh link exists, the text area is 30 pixels shorter than the shell, which
        // leaves that height for the link row.
        textArea.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.FILL)
                .size(-1, height - (refreshLink != null ? 30 : 0))
                .span(1, 1)
                .grab(true, false)
                .build());
        setLocation(loc);

        shell.layout(true, true);
        shell.redraw();
    }

    public void setFont(Font font) {
        // Fonts set after the popup is disposed are ignored.
        if (textArea != null && !textArea.isDisposed()) {
            textArea.setFont(font);
        }
    }

    public void setStyledText(StyledString text) {
        if (isWidgetDisposedOrNull(textArea)) {
            return;
        }

        final StyledString finalText;
        // The title segment is added even when empty, and the newline only when it is not, so
        // title "Info" with text "x" shows "Info\nx".
        final BoldStyler boldStyler = new BoldStyler(this);
        finalText = new StyledString(title, boldStyler);
        if (!this.title.isEmpty()) {
            finalText.append("\n");
        }
        finalText.append(text);
        textArea.setStyledText(finalText);

        shell.layout(true, true);

        if (Platform2.isLinux()) {
            // On Linux a second pack is queued to run after pending events; it is skipped if the
            // shell has been disposed by then.
            shell.getDisplay().asyncExec(() -> {
                if (!shell.isDisposed()) {
                    shell.pack();
                }
            });
        }

        shell.pack();
        // Places the shell from the stored location with 10-pixel offsets in both directions
        // before reposition checks whether it fits on the monitor.
        FormLayouts.positionPopup(shell, location, unscaleX(10), unscaleX(10));

        reposition();
    }

    public void setText(final String text) {
        setStyledText(new StyledString(text));
    }

    public void setVisible(boolean visible) {
        shell.setVisible(visible);
    }

    public boolean isVisibleTooltip() {
        return shell.isVisible();
    }

    public void dispose() {
        if (!isWidgetDisposedOrNull(shell)) {
            shell.dispose();
        }
    }

    public boolean isDisposed() {
        return isWidgetDisposedOrNull(shell);
    }

    public boolean isMouseOver() {
        // Display.getCurrent is only non-null on the UI thread, so this must be called there; a
        // cursor over the Refresh link counts as not over the popup.
        Control x = Display.getCurrent().getCursorControl();
        return x == shell || x == textArea;
    }

    /**
     * onClose runs even when the shell was already disposed.
     */
    public void close() {
        dispose();
        if (onClose != null) {
            onClose.run();
        }
    }

    final void fireShow() {
        Date date = new Date();
        // A skipped call leaves lastShownTime unchanged: calls at 1000, 1400 and 1501 ms run, are
        // skipped, and run, because 400 is not more than 500 but 501 is.
        if (date.getTime() - lastShownTime <= SHOW_DEBOUNCE_MS) {
            return;
        }
        lastShownTime = date.getTime();

        if (onShow != null) {
            onShow.run();
        }
    }

    public void setLocation(org.eclipse.swt.graphics.Point loc) {
        // Storing the point means a later setStyledText positions the popup from here rather than
        // from the original anchor.
        this.location = loc;
        shell.setLocation(loc);
    }

    public org.eclipse.swt.graphics.Point getTooltipSize() {
        // Reflects any shrinking done by reposition.
        return this.shell.getSize();
    }
}
