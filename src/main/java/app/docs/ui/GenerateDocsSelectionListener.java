/*
 * Handles the generate-documentation button. If the schema explorer feature is available, it
 * refreshes the host and then either opens the result panel's documentation dialog or shows an
 * error.
 */
package app.docs.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

class GenerateDocsSelectionListener extends SelectionAdapter
{
	final AnalysisTab controller;	
	GenerateDocsSelectionListener(AnalysisTab controller)
	{
		super();
		this.controller=controller;
	}
	@Override public void widgetSelected(SelectionEvent event)
	{
		if(!AppInfo.requireFeature(controller.getShell(),AppFeature.SCHEMA_EXPLORER))
			return;
		controller.refreshHost();
		// An elapsed time of exactly zero on the shown result is reported as no documents
		// processed, and the dialog is not opened.
		if(controller.resultPanel.result.getElapsedTime()==0L)
			MessageDialogs.showError(
				controller.getShell(),
				"Cannot Generate Documentation",
				"0 documents processed by schema analyzer. " +
				"Cannot generate documentation."
			);
		else
			controller.resultPanel.openDocumentation();
	}	
}
