/*
 * Column label provider that shows the number of each UnitRow element.
 */
package t3.eldanex.gui.scriptjob.ui.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.scriptjob.model.DisplayItem;
import t3.eldanex.gui.scriptjob.model.UnitRow;

public class UnitNumberLabelProvider extends ColumnLabelProvider {

    public UnitNumberLabelProvider() {
        super();
    }

    @Override
    public String getText(Object element) {
        DisplayItem unit = (DisplayItem) element;
        // Other DisplayItem kinds get null text. For example, a UnitRow numbered 3 shows "3".
        if (unit instanceof UnitRow)
            return Integer.toString(((UnitRow) unit).getNumber());
        else
            return null;
    }

    @Override
    public Color getForeground(Object element) {
        return super.getForeground(element);
    }

}
