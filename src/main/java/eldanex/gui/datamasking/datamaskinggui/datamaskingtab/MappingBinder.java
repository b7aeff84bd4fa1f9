package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingFieldAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MaskTypesAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveMappingsAction;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Binds the commands of a masking panel to its mapping tree: the context menu, double-click to
 * edit and the keyboard shortcuts. Every action runs through the panel's command history, so undo
 * and redo cover these paths as well.
 */
final class MappingBinder {
	private MappingBinder() {}

	/**
	 * Gives the tree a context menu, rebuilt each time it is shown.
	 */
	static void bindCommands(CommandController controller, FieldMaskingPanel tree) {
		Tree control = tree.getViewer().getTree();
		Menu menu = new Menu(control);
		control.setMenu(menu);
		// The menu starts with no items.
		menu.addMenuListener(new DataMaskingMenuListener(controller, tree));
	}

	/**
	 * Double-clicking a field edits its masking.
	 */
	static void bindSelection(CommandController controller, FieldMaskingPanel tree) {
		tree.getViewer().addDoubleClickListener(new MaskingDoubleClickListener(controller, tree));
	}

	/**
	 * Delete removes the selected masks, Enter edits them; both only when the selection allows it.
	 */
	static void bindShortcuts(CommandController controller, FieldMaskingPanel tree) {
		ShortcutTable table = new ShortcutTable();
		// The check runs when the key is pressed, so Delete does nothing when the current
		// selection allows no removal.
		table.forKey(SWT.DEL)
				.enabledWhen(() -> tree.canPerform(MaskingTreeAction.REMOVE_MASKING))
				.perform(() -> controller.execute(RemoveMappingsAction.instanceId));
		table.forKey(SWT.CR)
				.enabledWhen(() -> tree.canPerform(MaskingTreeAction.EDIT_MASKING))
				.perform(() -> controller.execute(MaskTypesAction.uniqueId));
		tree.getViewer().getTree().addKeyListener(ShortcutListeners.keyListener(table));
	}

	/**
	 * Refills the tree's context menu with the actions, each enabled when the selection allows it.
	 */
	static void prepareMenu(CommandController controller, FieldMaskingPanel tree) {
		Menu menu = tree.getViewer().getTree().getMenu();
		// A tree without a menu has nothing to refill.
		if (menu == null)
			return;
		// The old items are disposed first so that each opening shows one fresh set instead of
		// adding to the last.
		for (MenuItem item : menu.getItems())
			item.dispose();

		// Each item's enabled state comes from the selection at the moment the menu is built, not
		// when it is clicked.
		addItem(menu, "Edit mask", GuiIcon.Edit, tree.canPerform(MaskingTreeAction.EDIT_MASKING))
				.addSelectionListener(new DataMaskingSelectionListener(controller));
		addItem(menu, "Remove mask", GuiIcon.Delete, tree.canPerform(MaskingTreeAction.REMOVE_MASKING))
				.addSelectionListener(new UndoRedoSelectionListener(controller));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "Add child", GuiIcon.AddChildMapping, tree.canPerform(MaskingTreeAction.ADD_CHILD))
				.addSelectionListener(new EditSelectionAdapter(controller));
		addItem(menu, "Add sibling", GuiIcon.AddSiblingMapping, tree.canPerform(MaskingTreeAction.ADD_SIBLING))
				.addSelectionListener(new MaskingActionAdapter(controller));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "Move up", GuiIcon.MoveUp, tree.canPerform(MaskingTreeAction.MOVE_UP))
				.addSelectionListener(new ApplySelectionListener(controller));
		addItem(menu, "Move down", GuiIcon.MoveDown, tree.canPerform(MaskingTreeAction.MOVE_DOWN))
				.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> controller.execute(MoveDownAction.instanceId)));
	}

	private static MenuItem addItem(Menu menu, String text, GuiIcon icon, boolean enabled) {
		// Built enabled or disabled; a disabled item still gets its listener.
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setImage(IconRegistry2.getIcon(icon));
		item.setEnabled(enabled);
		return item;
	}
}
