/*
 * Rebuilds the context menu from scratch each time it opens, based on the data masking units
 * selected at that moment. Actions are collected into an ActionRegistry in four groups (add; edit
 * and remove; enable and disable; run) and then written into the menu as sections. Action labels
 * are pluralized by the selection count.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.ActionRegistry;
import app.eldanex.gui.MenuUtil;
import app.utils.TextUtils2;
import t3.utils.widgets.SwtUtils;

class ContextMenuListener extends MenuAdapter
{
	final Menu menu;
	final MappingController tab;

	ContextMenuListener(MappingController tab, Menu menu) {this.tab = tab; this.menu = menu;}

	@Override
	public void menuShown(MenuEvent e)
	{
		// The menu may already be disposed when the event arrives, and then nothing is built.
		if (SwtUtils.isWidgetDisposedOrNull(menu)) return;
		MenuUtil.clearItems(menu);

		var    selected = tab.dataMaskingTab.getSelectedUnits();
		int    count    = selected.size();

		var registry = new ActionRegistry();

		// The add action is always listed, with whether a source connection is set passed as its
		// flag.
		var hasConnection = tab.dataMaskingTab.getSourceConnection() != null;

		var dataMaskingTab = tab.dataMaskingTab;
		registry.addAction("&Add data masking units", hasConnection, () -> dataMaskingTab.addUnitsFromDialog());

		registry.startNewGroup();

		if (!selected.isEmpty())
		{
			var editLabel = "Edit selected " + TextUtils2.pluralize("unit", count);
			registry.addAction(editLabel, () -> dataMaskingTab.editSelectedUnits());

			var removeLabel = "&Remove data masking " + TextUtils2.pluralize("unit", count);
			registry.addAction(removeLabel, () -> dataMaskingTab.removeSelectedUnits());
		}

		registry.startNewGroup();

		// With an empty selection, allMatch is true and anyMatch is false, so neither Enable nor
		// Disable appears. A mixed selection shows both.
		var isIncluded = selected.stream().allMatch(DataMaskingUnit::isIncludedInJob);
		if (!isIncluded)
		{
			var enableLabel = "&Enable " + TextUtils2.pluralize("unit", count);
			registry.addAction(enableLabel, () -> selected.forEach(unit -> unit.setIncludedInJob(true)));
		}
		isIncluded = selected.stream().anyMatch(DataMaskingUnit::isIncludedInJob);
		if (isIncluded)
		{
			var disableLabel = "&Disable " + TextUtils2.pluralize("unit", count);
			registry.addAction(disableLabel, () -> selected.forEach(unit -> unit.setIncludedInJob(false)));
		}

		registry.startNewGroup();

		if (count > 0)
		{
			var runLabel = "Run selected " + TextUtils2.pluralize("unit", count);
			registry.addAction(runLabel, () -> dataMaskingTab.runSelectedUnits());
		}

		MenuUtil.addSections(menu, registry);
	}
}
