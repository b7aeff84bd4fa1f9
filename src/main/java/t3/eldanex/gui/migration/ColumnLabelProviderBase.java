/*
 * Base label provider for export-unit rows: units left out of the job are drawn in the table's
 * foreground colour shifted by 100, others in the default colour.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;
import t3.utils.sqlexport.ExportUnit;

abstract class ColumnLabelProviderBase extends ColumnLabelProvider {
    final ExportContext owner;
    
    ColumnLabelProviderBase(ExportContext owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public Color getForeground(Object element) {
        // Every row element is expected to be an ExportUnit; any other type fails this cast.
        ExportUnit unit = (ExportUnit)element;            
        if (!unit.isIncludedInJob()) {
            return ColorUtil.shift(owner.model.unitTable.getTable().getForeground(), 100);
        }
        // Returning null lets the viewer keep its default foreground.
        return null;
    }    
}
