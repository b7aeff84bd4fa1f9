/*
 * Rebuilds the unit table's context menu each time it is shown, based on the units selected at
 * that moment. Items are collected in an ActionRegistry as sections divided by separators, and
 * MenuUtil.addSections writes them into the menu after the old items are cleared. The
 * insertion-mode and include/exclude actions refresh both the viewer and the context title after
 * changing units.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.ActionRegistry;
import app.eldanex.gui.MenuUtil;
import app.utils.export.ConflictPolicy;
import app.utils.mongoimport.ImportConfig;
import app.utils.actions.ShortcutAction2;
import t3.utils.widgets.SwtUtils;

class TableMenuListener extends MenuAdapter
{
	final Menu menu;
	final MigrationFromSqlTab model;
	final MigrationMainTab tab;

	TableMenuListener (
		MigrationMainTab tab,
		MigrationFromSqlTab model, 
		Menu menu_)
	{
		this.tab = tab;
		this.model = model;
		this.menu = menu_;
	}

	/**
	 * Sent when a menu is shown.
	 *
	 * @param e an event containing information about the menu show
	 */
	@Override
	public void menuShown (MenuEvent e)
	{
		// A disposed or null menu ends the call before any item is built.
		if (SwtUtils.isWidgetDisposedOrNull(menu))
			return;
		
		MenuUtil.clearItems(menu);
		
		// Read once per showing: the labels and the include/exclude actions use this list, while
		// the insertion-mode items read the selection again when clicked.
		List<ImportConfig> targets =
				tab.ctx
					.getSelectedUnits();
		
		ActionRegistry actions =
			new ActionRegistry();
		
		actions.addCustom(menuParent ->
		{
			Menu parent = (Menu) menuParent;
			MenuItem panel_item = 
					new MenuItem(
							parent, SWT.CASCADE);
			panel_item.setText(
				"&Add import units...");
			// The add cascade stays in the menu but is disabled while no source connection is set.
			panel_item.setEnabled(
				tab.ctx.sqlConnection
					!= null);
			
			Menu submenu = new Menu(parent);
			
			MenuItem item_1 = new MenuItem(
					submenu, 0);
			item_1.setText("With source table");
			item_1.addListener(
				SWT.Selection, e_3 ->
				tab.ctx.importSelectedTables());
			
			MenuItem item_2 = new MenuItem(
					submenu, 0);
			item_2.setText(
					"With custom SQL query");
			item_2.addListener(
				SWT.Selection, e_3 ->
				tab.ctx.addCustomSqlQuery());
			panel_item.setMenu(submenu);
		});
		
		actions.addSeparator();
		
		if (!targets.isEmpty())
		{
			// The wording follows the count: one selected unit reads "&Edit mappings", two or more
			// read "Edit selected".
			String text =
				targets.size() == 1 ?
					"&Edit mappings" :
					"Edit selected"; 
			
			actions.add(text,
				tab.ctx::openSelectedUnits);
			
			actions.add("Bulk edit selected",
				tab.ctx::bulkEditSelectedUnits);
			
			String actionText =
			targets.size() == 1 ?
				"&Remove import unit" :
				"Remove selected"; 
			
			// Shows the first accelerator of the same GENERAL_REMOVE_ITEM shortcut that the main
			// tab binds on the table.
			actions.addAction(
				actionText,
				ShortcutAction2.GENERAL_REMOVE_ITEM
					.getFirstAccelerator(),
				tab.ctx::deleteSelectedUnits);
		}
		
		actions.addSeparator();
		
		if (!targets.isEmpty())
		{
			actions.addCustom(menuParent ->
			{
				Menu parent = (Menu) menuParent;
				MenuItem lun =
						new MenuItem(parent, 0);
				lun.setText(
						"Set Target Database...");
				lun.addSelectionListener(
						new SetTargetDatabaseListener(this));
				
				MenuItem colName =
					new MenuItem(parent, 0);
				colName.setText(
						"Set Target Collection...");
				colName.addSelectionListener(
					new SetTargetCollectionListener(this));
				
				MenuItem changeType =
					new MenuItem(parent,
						SWT.CASCADE);
				
				changeType.setText(
						"Set Insertion Mode...");
				Menu submenu = new Menu(parent);
				// One submenu item per ConflictPolicy value; each lambda keeps its own value, so
				// clicking it applies exactly that policy to the units selected at click time.
				for (ConflictPolicy ycc1 :
					ConflictPolicy.values())
				{
					MenuItem item = new MenuItem(
							submenu, 0);
					item.setText(
						ycc1.toLongDescription());
					item.addListener(
						SWT.Selection, e_4 ->
						{
							(tab.ctx
									.getSelectedUnits())
									.forEach(f ->
									f.setDocumentInsertionMode(ycc1));
							
							tab.ctx
								.unitViewer
								.refresh();
							
							tab.ctx
								.refreshTitle2();
						});
				}
				
				changeType.setMenu(submenu);
			});
		}
		
		// Both checks can pass: a mixed selection with one included and one excluded unit shows
		// both Include and Exclude, and an empty selection shows neither.
		if (targets.stream()
				.anyMatch(ImportConfig
						  ::isExcludedFromJob))
		{
			actions.add("&Include in job", () ->
			{
				targets
						.forEach(f ->
						f.setIncludedInJob(true));
				
				tab.ctx
					.unitViewer
					.refresh();
				
				tab.ctx
					.refreshTitle2();
			});
		}
		
		if (targets.stream()
				.anyMatch(ImportConfig
						  ::isIncludedInJob))
		{
			actions.add("E&xclude from job", () ->
			{
				targets
						.forEach(f ->
						f.setIncludedInJob(false));
				
				tab.ctx
					.unitViewer
					.refresh();
				
				tab.ctx
					.refreshTitle2();
			});
		}
		
		actions.addSeparator();
		
		if (!targets.isEmpty())
		{
			// Running goes through the migration task, and the label again depends on whether one
			// or several units are selected.
			actions.add(
				targets.size() == 1 ?
					"Run this unit" :
					"Run selected units",
				tab.ctx.migrationTask
						   ::runSelection);
		}
		
		MenuUtil.addSections(menu, actions);
	}
}
