/*
 * Tab-folder listener for the collection query tab. Selecting the explain panel requests explain
 * output if it has not been shown yet, and selecting the collection panel logs a telemetry event
 * with the last selected language.
 */
package app.eldanex.gui;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.history.TabType;
import t3.utils.telemetry.TelemetryLogger;

class ExplainSelectionListener extends SelectionAdapter {
	
	final CollectionQueryTab tab;
	final CTabFolder folder;
	
	ExplainSelectionListener(final CollectionQueryTab tab, final CTabFolder folder) {
		this.tab = tab;
		this.folder = folder;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		if (folder.getSelection() != null) {
			if (folder.getSelection().getControl() == tab.explainPanel) {
				// Explain output is only requested while explainShown is false, so reselecting a
				// panel that already shows it does nothing.
				if (!tab.explainShown) {
					tab.refreshExplain();

				}
			}
		}
		if (folder.getSelection() != null) {
			if (folder.getSelection().getControl() == tab.collectionPanel) {
				TelemetryLogger.INSTANCE.logOpenedQueryCodeTab(
						TabType.COLLECTION_TAB.getTabName(),
						AppWindow.getInstance().getLastSelectedLanguage()
				);
			}
		}
	}
}
