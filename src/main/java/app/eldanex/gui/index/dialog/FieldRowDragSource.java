package app.eldanex.gui.index.dialog;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * FieldRowDragSource - mark the field index of the dragged field in the table
 */
class FieldRowDragSource extends DragSourceAdapter {
	
	final IndexListEditor panel;
	
	FieldRowDragSource(IndexListEditor panel) {
		this.panel = panel;
	}
	
	/**
	 * The payload is the marker plus the selected row index. For example, the third row gives
	 * "$3T_shuffle$2", and no selection gives "$3T_shuffle$-1".
	 */
	@Override
	public void dragSetData(DragSourceEvent e) {
		// mark the dragged element (index of the item)
		String fieldMarker = String.valueOf(panel.fieldTable.getSelectionIndex());
		// mark the field with '$3T_shuffle$x' string
		if (TextTransfer.getInstance().isSupportedType(e.dataType)) {
			e.data = "$3T_shuffle$" + fieldMarker;
		}
	}
}
