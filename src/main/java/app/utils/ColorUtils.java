/*
 * Converts between SWT RGB colors and one int that holds red in the lowest byte, green in the next
 * and blue in the third; a null int unpacks to null.
 */
package app.utils;

import org.eclipse.swt.graphics.RGB;

public class ColorUtils {

    public static int packRgb(int red, int green, int blue) {
        // For example, (1, 2, 3) packs to 0x030201.
        return (red & 0xFF) | ((green & 0xFF) << 8) | ((blue & 0xFF) << 16);
    }

    public static RGB unpackRgb(Integer rgbInt) {
        if (rgbInt == null) {
            return null;
        }

        int red = rgbInt & 0xFF;
        int green = (rgbInt >> 8) & 0xFF;
        int blue = (rgbInt >> 16) & 0xFF;

        return new RGB(red, green, blue);
    }
}
