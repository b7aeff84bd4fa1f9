package app.eldanex.gui;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragDataRegistry;
import t3.utils.treeview.TreeNode;

/**
 * Drags the selected tree items: the items are parked in DragDataRegistry under the given key for the
 * drop target, and the key travels as text.
 */
class DragSourceListener2 extends DragSourceAdapter {
	final ConnectionTreeView owner;
	final String dragType;
	final Supplier<List<TreeNode>> items;

	DragSourceListener2(ConnectionTreeView owner, String dragType, Supplier<List<TreeNode>> items) {
		this.owner = owner;
		this.dragType = dragType;
		this.items = items;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List<TreeNode> selected = items.get();
		if (selected == null || selected.isEmpty()) {
			event.doit = false;
			return;
		}
		owner.closeStatsPopup();
		DragDataRegistry.put(dragType, selected);
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = dragType;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		DragDataRegistry.take(dragType);
	}
}
