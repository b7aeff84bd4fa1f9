package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ActionMenuItem;
import t3.utils.widgets.SwtUtils;

/**
 * Updates the Database menu when it opens, following the databases selected in the connection
 * tree.
 */
class DatabaseMenuListener extends MenuAdapter {
	final DatabaseMenu owner;
	final ActionMenuItem addDatabase;
	final CopyPasteMenuItems copyPasteMenuItems;
	final ActionMenuItem dropDatabase;
	final AddMenuItems addMenuItems;
	final UsersRolesMenuItems usersRolesMenuItems;
	final MenuItem storedFunctions;
	final StatisticsMenuItems statisticsMenuItems;
	final MenuItem currentOperations;

	DatabaseMenuListener(DatabaseMenu owner, ActionMenuItem addDatabase, CopyPasteMenuItems copyPasteMenuItems,
			ActionMenuItem dropDatabase, AddMenuItems addMenuItems, UsersRolesMenuItems usersRolesMenuItems,
			MenuItem storedFunctions, StatisticsMenuItems statisticsMenuItems, MenuItem currentOperations) {
		this.owner = owner;
		this.addDatabase = addDatabase;
		this.copyPasteMenuItems = copyPasteMenuItems;
		this.dropDatabase = dropDatabase;
		this.addMenuItems = addMenuItems;
		this.usersRolesMenuItems = usersRolesMenuItems;
		this.storedFunctions = storedFunctions;
		this.statisticsMenuItems = statisticsMenuItems;
		this.currentOperations = currentOperations;
	}

	@Override
	public void menuShown(MenuEvent e) {
		ConnectionTreeView tree = owner.appWindow.getResultsView();
		Object[] selection = tree == null ? null : tree.getSelectedData();
		// A missing tree view, a null selection and an empty selection all count as no selection.
		boolean isSelected = selection != null && selection.length > 0;

		// The tree is only used when isSelected holds, and isSelected implies a non-null tree;
		// otherwise a fresh OptionFlags supplies the defaults.
		OptionFlags state = isSelected ? tree.getDatabaseMenuState() : new OptionFlags();
		// The view's show fields are copied onto the can fields of a separate object; both
		// statistics entries come from showStatistics.
		OptionFlags flags = new OptionFlags();
		flags.multipleDatabasesSelected = state.hasMultipleSelected;
		flags.canCopyAllCollections = state.showCopy;
		flags.canPasteCollections = state.showPaste;
		flags.canExportCollections = state.showExport;
		flags.canImportCollections = state.showImport;
		flags.canCopyDatabases = state.showCopyDatabases;
		flags.canDropDatabase = state.showDrop;
		flags.canAddCollection = state.showAddCollection;
		flags.canAddView = state.showAddView;
		flags.canManageUsers = state.showManageUsers;
		flags.canManageRoles = state.showManageRoles;
		flags.canShowDatabaseStatistics = state.showStatistics;
		flags.canProfileQueries = state.showQueryProfiler;
		flags.canShowCollectionStatistics = state.showStatistics;
		flags.canExecute = state.showCurrentOperations;

		OptionFlags connectionFlags = isSelected ? tree.getConnectionMenuState() : new OptionFlags();
		// Here the show and can fields live on the same object, so the paste flag is set in place.
		connectionFlags.canPasteDatabases = connectionFlags.showPasteDatabases;

		SwtUtils.setMenuItemEnabled(addDatabase, isSelected);
		// Accelerators are reset before the items that use them are updated.
		DatabaseMenu.resetAccelerators(copyPasteMenuItems, dropDatabase);
		owner.updateCopyPasteItems(copyPasteMenuItems, isSelected, flags, connectionFlags);
		DatabaseMenu.updateDropItem(dropDatabase, flags, isSelected);
		owner.updateAddItems(addMenuItems, isSelected, flags);
		owner.updateUsersRolesItems(usersRolesMenuItems, isSelected, flags);
		// Stored functions read the view state directly instead of the copied flags.
		SwtUtils.setMenuItemEnabled(storedFunctions, isSelected && state.showStoredFunctions);
		owner.updateStatisticsItems(statisticsMenuItems, isSelected, flags);
		owner.setItemEnabled(currentOperations, flags);
	}
}
