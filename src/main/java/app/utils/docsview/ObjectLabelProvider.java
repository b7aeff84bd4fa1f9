/*
 * Supplies cell text and colours for document fields. The text is the field's edit value from the
 * value handler, and the foreground comes from a ColorProvider attached to the field.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.FieldValueHandler;
import app.utils.document.DocumentField;
import app.utils.document.ColorProvider;

public class ObjectLabelProvider extends ColumnLabelProvider {

    protected FieldValueHandler textProvider;

    public ObjectLabelProvider(FieldValueHandler textProvider) {
        this.textProvider = textProvider;
    }

    @Override
    public String getText(Object element) {
        // Any element that is not a DocumentField shows as an empty string.
        if (element instanceof DocumentField) {
            return textProvider.getEditValue((DocumentField) element);
        }
        return "";
    }

    @Override
    public Color getBackground(Object element) {
        return super.getBackground(element);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof DocumentField) {
            DocumentField field = (DocumentField) element;
            // A field with no ColorProvider attachment yields null, which JFace treats as the
            // default foreground.
            Object c = field.getAttachment(ColorProvider.class)
                    .map(p -> ((ColorProvider) p).getColor()).orElse(null);
            return (Color) c;

        }

        return super.getBackground(element);
    }

}
