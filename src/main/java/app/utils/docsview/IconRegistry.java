package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.document.FieldType;

/**
 * Static access to field-type icons, taken from the shared TreeTypeIconSource.
 */
public abstract class IconRegistry extends ColumnLabelProvider {

    public static Image getFieldImage(final FieldType type) {
        return TreeTypeIconSource.getInstance().getIcon(type);
    }
}
