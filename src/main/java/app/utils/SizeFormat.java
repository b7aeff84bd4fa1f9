package app.utils;

/**
 * Sizes in bytes as text for people (e.g. "1.5 MB"); see TextUtils2.formatBytes.
 */
public final class SizeFormat {

    private SizeFormat() {
    }

    public static String formatSize(Number bytes) {
        return bytes == null ? "" : TextUtils2.formatBytes(bytes);
    }
}
