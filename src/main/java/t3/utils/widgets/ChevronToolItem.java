/*
 * A tool item whose image is always the ShowMore icon, whatever image is passed to setImage. On
 * Windows it builds a copy of that icon with a fixed row count, keeps it in a field, and reuses it
 * until it is disposed; on other platforms the registry icon is set directly. The built image
 * belongs to this item and is freed in dispose before the widget itself.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

public class ChevronToolItem extends ToolItem {
    /**
     * Row count of the image built on Windows; the constructor keeps it at 1 or more.
     */
    private final int chevronHeight;
    private Image chevronImage;

    public ChevronToolItem(final ToolBar parent, final int style, int chevronHeight) {
        super(parent, style);

        // Clamped so a zero or negative height still gives valid ImageData; e.g. 0 or -5 becomes
        // 1.
        this.chevronHeight = Math.max(1, chevronHeight);
    }

    /**
     * Left empty so SWT accepts this subclass of ToolItem; SWT's default check rejects subclasses
     * outside its own packages.
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * The image argument is never used; the chevron icon is set instead.
     */
    @Override
    public void setImage(Image image) {
        if (Platform2.isWindows()) {
            // Built only when never built or already disposed, so repeated calls share one image.
            if (SwtUtils.isResourceDisposedOrNull(chevronImage)) {
                final ImageData sourceData = IconRegistry2.getIcon(GuiIcon.ShowMore).getImageData();
                // Width, depth and palette match the icon and only the height differs, so raw
                // pixel values copy across unchanged.
                final ImageData newData = new ImageData(sourceData.width, this.chevronHeight, sourceData.depth, sourceData.palette);

                final int[] pd = new int[sourceData.width];
                final byte[] ad = new byte[sourceData.width];

                for (int y = 0; y < sourceData.height; y++) {
                    // A taller icon is cut at chevronHeight: e.g. a 16-row icon into 12 rows
                    // copies rows 0 to 11, logs an error at row 12 and stops.
                    if (y >= this.chevronHeight) {
                        Logger.error("Error occurred while creating the chevron image", "source height:",
                                Integer.valueOf(sourceData.height), "target height:",
                                Integer.valueOf(this.chevronHeight));

                        break;
                    }

                    // Rows are copied one at a time through scratch buffers one row wide; pixels
                    // and alphas are read and written separately.
                    sourceData.getPixels(0, y, newData.width, pd, 0);
                    sourceData.getAlphas(0, y, newData.width, ad, 0);

                    newData.setPixels(0, y, newData.width, pd, 0);
                    newData.setAlphas(0, y, newData.width, ad, 0);
                }

                chevronImage = new Image(Display.getDefault(), newData);
            }

            super.setImage(chevronImage);
        } else {
            super.setImage(IconRegistry2.getIcon(GuiIcon.ShowMore));
        }
    }

    @Override
    public void dispose() {
        // the chevron image only exists on Windows once an image was set
        if (chevronImage != null)
            chevronImage.dispose();

        super.dispose();
    }
}
