/*
 * Fallback cell labeler that returns null for text, image, colours, font and tooltip for every
 * element; SimpleColumn hands it out when no masking unit has been set.
 */
package t3.utils.columns;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

class NullLabelProvider implements CellLabeler {
    final SimpleColumn editor;

    NullLabelProvider(SimpleColumn editor) {
        this.editor = editor;
    }

    /**
     * Returns null rather than an empty string, leaving it to the renderer to decide how a missing
     * label is shown.
     */
    @Override
    public String getText(Object element) {
        return null;
    }

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return null;
    }

    @Override
    public Font getFont(Object element) {
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        return null;
    }
}
