/*
 * Handles the tree viewer's menu, mouse, key and Enter events for the owning node, forwarding each
 * one to the owner.
 */
package t3.utils.treeview;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

import app.utils.actions.ShortcutTable;
import t3.utils.columns.ViewerEventHandler;

class TreeInputListener implements ViewerEventHandler {

	final BaseNode owner;
	final ShortcutTable keyBindings;
	private Set listeners;

	TreeInputListener(BaseNode node, ShortcutTable keyBindings) {
		this.owner = node;
		this.keyBindings = keyBindings;
		this.listeners = new HashSet();
	}

	@Override
	public void menuShown(Menu popupMenu) {
		this.owner.populateMenu(popupMenu);
		// The owner fills the menu first, and then each listener in the set is told, in no fixed
		// order.
		this.listeners.forEach((Consumer<ViewerEventHandler>) listener -> listener.menuShown(popupMenu));
	}

	@Override
	public void mouseDown(MouseEvent event) {
		// Only a search result of exactly one item changes the selection. A missing item set, an
		// empty list or several items leave the selection alone.
		if (null != owner.searchSession.getItemSet() && CollectionUtils.isNotEmpty(owner.searchSession.getItemSet().getItems())) {
			final List selectedObjects = owner.searchSession.getItemSet().getItems();
			if (selectedObjects.size() == 1) {
				owner.onSelectionChanged(selectedObjects.get(0));
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {

		switch (event.keyCode) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_UP:
			// Arrow keys return at once and are left to the tree's own handling, before any key
			// binding is tried.
			return;
		}
		if (event.doit) {
			// A key that the shortcut table handles is consumed and not passed on. Any other key
			// that is still allowed is re-sent to the result tree as a fresh KeyDown event
			// carrying the same character, code, location and modifiers.
			if (keyBindings.dispatchKey(event.keyCode, event.stateMask)) {
				event.doit = false;
			}
		}
		if (!event.doit) {
			return;
		}
		Event newEvent = new Event();
		newEvent.character = event.character;
		newEvent.keyCode = event.keyCode;
		newEvent.keyLocation = event.keyLocation;
		newEvent.stateMask = event.stateMask;
		newEvent.doit = true;
		owner.resultTree.notifyListeners(SWT.KeyDown, newEvent);

	}

	@Override
	public void enterPressed() {
		owner.moveSelection(0);

	}
}
