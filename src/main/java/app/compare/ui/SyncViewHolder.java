package app.compare.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.columns.ViewerEventHandler;
import t3.utils.endpoint.Endpoint;

/**
 * Fills the context menu of one tree of a {@link SyncViewContainer} each time it opens: sync to and
 * from the other side, editing, copying, and the tree commands. The action set decides which groups
 * are offered.
 */
class SyncViewHolder implements ViewerEventHandler {

	final ProjectionPanel view;
	final SyncViewContainer container;
	final ActionSet actions;
	final Endpoint side;

	SyncViewHolder(ProjectionPanel view, SyncViewContainer container, ActionSet actions) {
		this.view = view;
		this.container = container;
		this.actions = actions;
		// Only the container's own target view counts as TARGET. Any other view is treated as the
		// source side.
		this.side = view == container.targetView ? Endpoint.TARGET : Endpoint.SOURCE;
	}

	@Override
	public void menuShown(Menu menu) {
		// This tree becomes the container's active view before the items are rebuilt.
		container.activeView = view;
		// The menu is rebuilt from scratch on every opening. Old items are disposed so entries
		// never pile up.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		// This is the opposite tree's name, used in the source side's navigation labels.
		String otherName = side == Endpoint.SOURCE ? "Target" : "Source";

		// The sync group appears only when this side may sync. When canSyncAll is false its items
		// are shown but disabled.
		if (container.isSyncAllowed(side)) {
			boolean enabled = container.canSyncAll();
			if (side == Endpoint.SOURCE) {
				add(menu, "Sync Selected to Target", new SourceEditListener(this), enabled);
				add(menu, "Copy Document to Target", new CopyDocumentToTargetListener(this), enabled);
				add(menu, "Copy Field to Target", new SourceRefreshListener(this), enabled);
				add(menu, "Copy Array Element to Target", new SourceHideListener(this), enabled);
				new MenuItem(menu, SWT.SEPARATOR);
				add(menu, "Replace with Target Document", new SourceCopyListener(this), enabled);
				add(menu, "Replace with Target Field", new CopyFieldToSourceListener(this), enabled);
				add(menu, "Replace with Target Array Element", new SourceSelectListener(this), enabled);
			} else {
				add(menu, "Sync Selected to Source", SelectionListener.widgetSelectedAdapter(
						e -> container.copySelectedItems(Endpoint.TARGET)), enabled);
				add(menu, "Copy Document to Source", new CopyDocumentToSourceListener(this), enabled);
				add(menu, "Copy Field to Source", SelectionListener.widgetSelectedAdapter(
						e -> container.copyFieldToOpposite(Endpoint.TARGET)), enabled);
				add(menu, "Copy Array Element to Source", SelectionListener.widgetSelectedAdapter(
						e -> container.copyArrayElementToOpposite(Endpoint.TARGET)), enabled);
				new MenuItem(menu, SWT.SEPARATOR);
				add(menu, "Replace with Source Document", new TargetCopyListener(this), enabled);
				add(menu, "Replace with Source Field", new TargetHideListener(this), enabled);
				add(menu, "Replace with Source Array Element", SelectionListener.widgetSelectedAdapter(
						e -> container.copyArrayElementToLocation(Endpoint.TARGET)), enabled);
			}
			// The navigation items below are always enabled, whatever canSyncAll returns.
			new MenuItem(menu, SWT.SEPARATOR);
			if (side == Endpoint.TARGET) {
				add(menu, "Compare This Field", new TargetIncludeListener(this), true);
				add(menu, "Ignore This Field", new TargetExcludeListener(this), true);
				add(menu, "Select in Source", SelectionListener.widgetSelectedAdapter(
						e -> container.select(Endpoint.SOURCE)), true);
				add(menu, "Go to Source", SelectionListener.widgetSelectedAdapter(
						e -> container.jumpTo(Endpoint.SOURCE)), true);
			} else {
				add(menu, "Compare This Field", SelectionListener.widgetSelectedAdapter(
						e -> container.include(Endpoint.SOURCE)), true);
				add(menu, "Ignore This Field", SelectionListener.widgetSelectedAdapter(
						e -> container.exclude(Endpoint.SOURCE)), true);
				add(menu, "Select in " + otherName, new TargetGroupListener(this), true);
				add(menu, "Go to " + otherName, new TargetJumpListener(this), true);
			}
			new MenuItem(menu, SWT.SEPARATOR);
		}

		// Edit items need a connection and a config for this side as well as the matching action
		// in the set.
		boolean editable = container.connectionOf(side) != null && container.configOf(side) != null;
		boolean editItems = false;
		if (editable && actions.contains(ActionSet.addElementItem)) {
			add(menu, "Add Field/Value...", new ToggleModeListener(this), true);
			editItems = true;
		}
		if (editable && actions.contains(ActionSet.editValueFieldItem)) {
			add(menu, "Edit Value/Type...", new MarkSelectionListener(this), true);
			editItems = true;
		}
		if (editable && actions.contains(ActionSet.renameFieldItem)) {
			add(menu, "Rename Field...", new ShowDiffListener(this), true);
			editItems = true;
		}
		if (editable && actions.contains(ActionSet.removeFieldItem)) {
			add(menu, "Remove Field/Value", new ShowAllListener(this), true);
			editItems = true;
		}
		if (editable && actions.contains(ActionSet.deleteDocumentItem)) {
			add(menu, "Delete Document", new DeleteDocumentListener(this), true);
			editItems = true;
		}
		// This separator is added only if at least one edit item was added above.
		if (editItems) {
			new MenuItem(menu, SWT.SEPARATOR);
		}

		// fillCopyFieldItems turns on all four field copy groups at once. Otherwise each group
		// needs its own action.
		boolean copyFields = actions.contains(ActionSet.fillCopyFieldItems);
		if (copyFields || actions.contains(ActionSet.COPY_KEY)) {
			add(menu, "Copy Key", SelectionListener.widgetSelectedAdapter(e -> container.copyKey()), true);
		}
		if (copyFields || actions.contains(ActionSet.COPY_VALUE)) {
			add(menu, "Copy Value", new ValueModeListener(this), true);
			add(menu, "Copy Value as Text", new ValueAsTextListener(this), true);
		}
		if (copyFields || actions.contains(ActionSet.COPY_PATH)) {
			add(menu, "Copy Field Path", new FieldPathFilterListener(this), true);
		}
		if (copyFields || actions.contains(ActionSet.COPY_FIELD)) {
			add(menu, "Copy Field", new FieldModeListener(this), true);
		}
		if (actions.contains(ActionSet.fillCopyDocumentItems) || actions.contains(ActionSet.COPY_DOCUMENT)) {
			add(menu, "Copy Document", SelectionListener.widgetSelectedAdapter(e -> container.onMove()), true);
		}
		new MenuItem(menu, SWT.SEPARATOR);

		if (actions.contains(ActionSet.EXPAND)) {
			add(menu, "Expand All", new ExpandAllListener(this), true);
		}
		if (actions.contains(ActionSet.COLLAPSE)) {
			add(menu, "Collapse All", new CollapseAllListener(this), true);
		}
		if (actions.contains(ActionSet.FIND)) {
			add(menu, "Find...", SelectionListener.widgetSelectedAdapter(
					e -> view.getTreeView().setState(true, true)), true);
		}
		// The refresh group adds its own leading separator, so it stays apart from the tree
		// commands.
		if (actions.contains(ActionSet.refreshDiffItem)) {
			new MenuItem(menu, SWT.SEPARATOR);
			add(menu, "Refresh Document", new RefreshDocumentListener(this), true);
			add(menu, "Refresh All", new RefreshAllListener(this), true);
		}
	}

	/**
	 * Disabled items are still created and shown, but greyed out.
	 */
	private static void add(Menu menu, String text, SelectionListener listener, boolean enabled) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		item.addSelectionListener(listener);
	}

	@Override
	public void menuHidden(Menu menu) {
		// Accelerators are cleared while the menu is hidden. The items themselves remain until the
		// next menuShown disposes them.
		for (MenuItem item : menu.getItems()) {
			item.setAccelerator(SWT.NONE);
		}
	}
}
