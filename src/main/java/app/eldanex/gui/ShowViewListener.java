package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.findquery.QueryTabBase;

/**
 * History Manager: opens the query history of the active tab.
 */
class ShowViewListener extends SelectionAdapter {
	final ViewMenu owner;

	ShowViewListener(ViewMenu owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The supplier may give null when no tab is active, and any tab it gives must be an
		// ExecutionContext.
		ExecutionContext context = (ExecutionContext) owner.tabSupplier.get();
		BaseComposite content = context == null ? null : context.getCurrentComposite();
		// Other content types have no query history, so the click does nothing for them.
		if (content instanceof IntelliShellTab) {
			((IntelliShellTab) content).openHistory();
		} else if (content instanceof QueryTabBase) {
			((QueryTabBase) content).showQueryHistory();
		}
	}
}
