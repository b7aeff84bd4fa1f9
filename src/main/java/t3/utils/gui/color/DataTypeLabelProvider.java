/*
 * Renders the first table column with each row element's description.
 */
package t3.utils.gui.color;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.widgets.StyledColumnLabelProvider;

class DataTypeLabelProvider extends StyledColumnLabelProvider {
    final ColorSchemeEditor owner;
    
    DataTypeLabelProvider(ColorSchemeEditor owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        if (element instanceof ColorRow) {
            ColorRow colorRow = (ColorRow) element;
            return new StyledString(colorRow.getColorable().getDescription());
        } else {
            return new StyledString("");
        }
    }
    
    @Override
    public Color getForeground(Object element) {
        // Returning null while enabled keeps the table's default text color. When disabled, the
        // owner's shared grey makes this column match the greyed color column.
        if (owner.enabled != true) {
            return owner.disabledForeground;
        }
        return null;
    }
}
