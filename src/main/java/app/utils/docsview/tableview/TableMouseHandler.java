/*
 * Routes table input to the owning view's shortcuts. A mouse press runs the step-into-cell
 * shortcut when the modifiers match Shift, and the step-into-column shortcut otherwise. Key
 * presses go to the view's handler, and Enter refreshes the selection.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;

import app.utils.actions.KeyCombination;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.columns.ViewerEventHandler;

class TableMouseHandler implements ViewerEventHandler {
	final DocsTableView owner;
	TableMouseHandler(DocsTableView view) {
		owner = view;
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		KeyCombination kc;
		if (ShortcutBinder.sameModifiers(e.stateMask, SWT.SHIFT)) {
			kc = ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_CELL.getFirstKeyCombination();
		} else {
			kc = ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_COLUMN.getFirstKeyCombination();
		}
		// Runs the action's first key combination, so the press behaves as if that key had been
		// typed.
		owner.shortcutTable.runShortcut(kc.getKeyCode(), kc.getModifiers());
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Events that are already cancelled are skipped; a handled shortcut sets doit to false so
		// SWT drops the key.
		if (e.doit) {
			e.doit = !owner.handleShortcut(e.keyCode, e.stateMask);
		}
	}
	
	@Override
	public void enterPressed() {
		owner.refreshSelection();
	}
}
