/*
 * Handles the Custom menu item: opens the platform color dialog and, if a color is picked,
 * replaces the row's option with a new CustomColor and refreshes the table.
 */
package t3.utils.gui.color;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

class CustomColorListener extends SelectionAdapter {
    final ColorCellEditor cellEditor;
    final Object row;
    
    CustomColorListener(ColorCellEditor cellEditor, Object row) {
        this.cellEditor = cellEditor;
        this.row = row;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        RGB rgb = new ColorDialog(cellEditor.parentComposite.getShell()).open();
        // ColorDialog.open returns null when the dialog is cancelled, which leaves the row
        // unchanged.
        if (rgb != null) {
            ((ColorRow) this.row).setOption(new CustomColor(rgb));
            cellEditor.owner.tableViewer.refresh();
        }
    }
}
