package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.widgets.SwtUtils;

/**
 * Updates the Collection menu when it opens: the document entries follow the active tab, the
 * other entries the collections selected in the connection tree.
 */
class CollectionMenuListener extends MenuAdapter {
	final ShellMenu owner;
	final DialogActions dialogActions;
	final StatisticsActions statisticsActions;
	final CollectionActions collectionActions;
	final Menu menu;

	CollectionMenuListener(ShellMenu owner, DialogActions dialogActions, StatisticsActions statisticsActions,
			CollectionActions collectionActions, Menu menu) {
		this.owner = owner;
		this.dialogActions = dialogActions;
		this.statisticsActions = statisticsActions;
		this.collectionActions = collectionActions;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// hasTab is checked first, so getTab runs only when a tab exists; document actions need a
		// document view in it.
		boolean documentView = owner.hasTab() && owner.appWindow.getDocumentView(owner.getTab()) != null;
		SwtUtils.setMenuItemEnabled(dialogActions.insertDocument, documentView);
		SwtUtils.setMenuItemEnabled(dialogActions.updateDocument, documentView);
		SwtUtils.setMenuItemEnabled(dialogActions.deleteDocument, documentView);

		ConnectionTreeView tree = owner.appWindow.getResultsView();
		// A missing results view counts as an empty selection, which disables every
		// selection-based item below.
		List collections = tree == null ? List.of() : tree.getActiveCollections();
		// Items acting on one collection need exactly one selected; bulk items accept any
		// non-empty selection.
		boolean single = collections.size() == 1;
		boolean any = !collections.isEmpty();

		SwtUtils.setMenuItemEnabled(statisticsActions.queryProfiler, single);
		SwtUtils.setMenuItemEnabled(statisticsActions.collectionStats, single);
		SwtUtils.setMenuItemEnabled(statisticsActions.maskCollection, any);
		SwtUtils.setMenuItemEnabled(statisticsActions.analyzeSchema, single);
		SwtUtils.setMenuItemEnabled(statisticsActions.reschema, any);
		SwtUtils.setMenuItemEnabled(statisticsActions.compareTo, any);

		SwtUtils.setMenuItemEnabled(collectionActions.renameCollection, single);
		SwtUtils.setMenuItemEnabled(collectionActions.duplicateCollection, single);
		SwtUtils.setMenuItemEnabled(collectionActions.clearCollection, any);
		SwtUtils.setMenuItemEnabled(collectionActions.dropCollection, any);

		// Export works on several collections at once; import, index and validator need exactly
		// one.
		SwtUtils.setMenuItemEnabled(owner.exportItem, any);
		SwtUtils.setMenuItemEnabled(owner.importItem, single);
		SwtUtils.setMenuItemEnabled(owner.addIndexItem, single);
		SwtUtils.setMenuItemEnabled(owner.addValidatorItem, single);
	}
}
