/*
 * Renders a connection-list column as a colour swatch with no text. Each connection gets a 16x16
 * tile in its configured colour, overlaid with an error icon when the panel's error sink reports a
 * message, and dimmed connections are drawn in dark grey.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

class ColorTileLabelProvider extends ColumnLabelProvider {
    final ConnectionListPanel treeModel;

    ColorTileLabelProvider(ConnectionListPanel treeModel1) {
        super();
        this.treeModel = treeModel1;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof Connection2) {
            Connection2 conn = (Connection2) element;
            // Connections the panel reports as dimmed get the system dark grey; anything else
            // keeps the default foreground.
            if (this.treeModel.isDimmed(conn)) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            return super.getForeground(element);
        }
        return super.getForeground(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof Connection2) {
            Connection2 conn = (Connection2) element;

            Image image = app.utils.gui.ImageCache.createColorTile(conn.getSettings().getColor(), 16, 16);

            String tipErrorInDoc = null;
            // The error sink is optional; when the panel has none, the plain tile is returned
            // without an overlay.
            if (treeModel.errorSink != null) {
                tipErrorInDoc = this.treeModel.errorSink.getErrorMessage(element);
            }
            if (tipErrorInDoc != null) {
                return app.utils.gui.ImageCache.createOverlayIcon(image, tipErrorInDoc);
            }

            return image;
        } else {
            return super.getImage(element);
        }
    }

    @Override
    public String getText(Object element) {
        // Returning an empty string keeps the column image-only, so the tile is the whole cell.
        return "";
    }
}
