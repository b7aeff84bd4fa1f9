/*
 * Opens the knowledge-base link in the platform's default program when its widget is selected.
 */
package t3.utils.gui.renewal;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.DocLinks;

class OpenUrlListener extends SelectionAdapter {

	final LicenseRenewalDialog owner;

	OpenUrlListener(LicenseRenewalDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(DocLinks.knowledgeBaseLink.asString());
	}
}
