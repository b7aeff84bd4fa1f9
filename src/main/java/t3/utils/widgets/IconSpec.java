/*
 * An immutable holder that pairs an Image with a width and a height, storing the values as given
 * with no checks or resizing.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;

class IconSpec {
    private final Image icon;
    private final int width;
    private final int height;

    public IconSpec(Image icon, int width, int height) {
        this.icon = icon;
        this.width = width;
        this.height = height;
    }
    public Image getIcon() {
        return icon;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
}
