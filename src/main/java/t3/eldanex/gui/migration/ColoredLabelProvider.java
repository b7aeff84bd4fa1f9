/*
 * Builds tree column labels for field mappings. Ignored mappings show an empty label and the
 * others are formatted by MappingTreeComposite. The foreground color comes from a function that
 * receives the element and the default color.
 */
package t3.eldanex.gui.migration;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.sqlexport.mongomappings.FieldMapping;

/**
 * A label provider for field mappings whose foreground color is supplied by a function.
 */
class ColoredLabelProvider extends ColumnLabelProvider {
    final BiFunction foregroundFunction;
    final MappingTreeComposite owner;

    ColoredLabelProvider(MappingTreeComposite owner, BiFunction foregroundFunction) {
        this.owner = owner;
        this.foregroundFunction = foregroundFunction;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof FieldMapping) {
            FieldMapping parent = (FieldMapping) element;
            // An ignored mapping gets an empty string rather than null, so its cell shows blank.
            if (parent.isIgnored()) {
                return "";
            } else {
                return MappingTreeComposite.formatMappingLabel(parent);
            }
        }
        // Elements that are not field mappings fall back to ColumnLabelProvider's default text.
        return super.getText(element);
    }

    @Override
    public Color getForeground(Object element) {
        // The function gets the superclass default color as its second argument and may return it
        // or replace it; its result is cast to Color.
        return (Color) foregroundFunction.apply(element, super.getForeground(element));
    }
}
