/*
 * Wraps the SWT clipboard in static helpers. Each call opens a new Clipboard on the display from
 * SwtUtils and disposes it in a finally block. Copying text goes from copyText into setContents,
 * and copyTextSafely logs any exception instead of throwing it. Reading goes through getContents,
 * whose result getText casts to String.
 */
package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtUtils;

public class Clipboard2  {

    public static void copyTextSafely(String text) {
        try {
            copyText(text);
        } catch (Exception e) {
            Logger.error(e, "Failed to copy text to clipboard");
        }
    }

    public static void copyText(String text) {
        // Empty text is skipped, so the clipboard keeps its old contents. A null text throws
        // NullPointerException here, which copyTextSafely catches and logs.
        if (!text.isEmpty()) {
            setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
        }
    }

    public static void setContents(Object[] text, Transfer[] transfer) {
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(SwtUtils.getDisplay());
            clipboard.setContents(text, transfer);
        } finally {
            // The null check covers the case where the Clipboard constructor itself threw.
            if (clipboard != null && !clipboard.isDisposed()) {
                clipboard.dispose();
            }
        }
    }

    public static String getText() {
        // The cast is unchecked, and the result is null when the clipboard holds no text.
        return  (String) getContents(TextTransfer.getInstance());
    }
    public static Object getRawText() {
        return getContents(TextTransfer.getInstance());
    }

    public static Object getContents(Transfer transfer) {
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(SwtUtils.getDisplay());
            return clipboard.getContents(transfer);
        } finally {
            if (clipboard != null && !clipboard.isDisposed()) {
                clipboard.dispose();
            }
        }
    }

}
