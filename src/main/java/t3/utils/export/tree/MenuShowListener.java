/*
 * Recomputes the enabled state of six context-menu actions each time the tree's menu opens, from
 * the host panel's selection and its scanRequested flag.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.ActionMenuItem;

class MenuShowListener extends MenuAdapter {
	final ActionMenuItem addItem;
	final ActionMenuItem editItem;
	final ActionMenuItem upItem;
	final ActionMenuItem downItem;
	final ActionMenuItem copyItem;
	final ActionMenuItem pasteItem;
	final FieldSelectionPanel host;
	
	MenuShowListener(FieldSelectionPanel host, ActionMenuItem addItem, ActionMenuItem editItem, ActionMenuItem upItem,
			ActionMenuItem downItem, ActionMenuItem copyItem, ActionMenuItem pasteItem) {
		super();
		this.host = host;
		this.addItem = addItem;
		this.editItem = editItem;
		this.upItem = upItem;
		this.downItem = downItem;
		this.copyItem = copyItem;
		this.pasteItem = pasteItem;
	}
	
	@Override
	public void menuShown(MenuEvent event) {	
		host.updateToolbarState();
		IStructuredSelection selection = host.getTreeSelection();
		if (selection == null) {
			return;
		}
		// With an empty selection or while scanRequested is set, every action except Add is
		// disabled, and Add is enabled only when no scan is requested.
		if (selection.isEmpty() || host.scanRequested) { 
			addItem.setEnabled(!host.scanRequested);
			editItem.setEnabled(false);
			upItem.setEnabled(false);
			downItem.setEnabled(false);
			copyItem.setEnabled(false);
			pasteItem.setEnabled(false);
			return;
		}
		ColumnDef firstElement = ((ColumnDef) selection.getFirstElement());
		addItem.setEnabled(true);
		ColumnDef parent = firstElement.getParent();
		editItem.setEnabled(host.allSelectedEnabled());
		// Move up requires the first selected element not to be first among its siblings.
		upItem.setEnabled(parent.getChildren().indexOf(firstElement) > 0);
		// Treats the selection as a run starting at the first element. For example, with 5
		// siblings, the first selected at index 2 and 2 selected, 2+2 < 5 enables move down; with
		// 3 selected it is disabled.
		downItem.setEnabled(parent.getChildren().indexOf(firstElement)+selection.size() < parent.getChildren().size());
		copyItem.setEnabled(true);
		pasteItem.setEnabled(true);
	}
}
