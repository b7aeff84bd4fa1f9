/*
 * Applies one fixed preset to the row whose cell menu was opened, then refreshes the owner's table
 * so both columns redraw with the new option.
 */
package t3.utils.gui.color;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PresetSelectionListener extends SelectionAdapter {
    final Object row;
    final ColorPreset preset;
    final ColorCellEditor cellEditor;
    
    PresetSelectionListener(ColorCellEditor cellEditor, Object row, ColorPreset preset) {
        this.cellEditor = cellEditor;
        this.row = row;
        this.preset = preset;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) {
        ((ColorRow) this.row).setOption(preset);
        cellEditor.owner.tableViewer.refresh();
    }
}
