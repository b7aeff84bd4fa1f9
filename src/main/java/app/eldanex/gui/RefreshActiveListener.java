/*
 * Selection listener that toggles the AI helper of the ShellMenu's current tab, for whichever of
 * three tab view types that tab provides.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.intellishell.IntelliShellTab;

class RefreshActiveListener extends SelectionAdapter
{
	final ShellMenu context;

	RefreshActiveListener(final ShellMenu context) 		{ this.context = context; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		CollectionQueryTab collectionTab = context.appWindow.getTabView(context.tab, CollectionQueryTab.class);
		IntelliShellTab shellTab = context.appWindow.getTabView(context.tab, IntelliShellTab.class);
		AggregationComposite aggregation = context.appWindow.getTabView(context.tab, AggregationComposite.class);
									
		// At most one helper is toggled: a collection query tab wins over an IntelliShell tab,
		// which wins over an aggregation view, and if all three lookups return null, nothing
		// happens.
		if (collectionTab != null)
			collectionTab.toggleAiHelper();
		else if (shellTab != null)
			shellTab.getActiveEditor().toggleAiHelper();
		else if (aggregation != null)
			aggregation.toggleAiHelper();
	}
};
