package app.utils;

/**
 * Clipboard helpers under the name some views use; see {@link Clipboard2}.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Puts the text on the system clipboard (nothing happens for null). */
    public static void copyText(String text) {
        if (text != null) {
            Clipboard2.copyTextSafely(text);
        }
    }

    public static String getText() {
        return Clipboard2.getText();
    }
}
