/*
 * Immutable bundle of drag-and-drop settings: the SWT operation flags, the transfer types offered
 * and the drag source listener.
 */
package t3.utils.columns;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;

class DragConfig {
	public DragConfig(int operations, Transfer[] transfers, DragSourceAdapter dragListener) {
		this.operations = operations;
		this.transfers = transfers;
		this.dragListener = dragListener;
	}

	public final int operations;
	public final Transfer[] transfers;
	public final DragSourceAdapter dragListener;
}
