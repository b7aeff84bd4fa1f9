/*
 * Button listener that records the interaction and opens the target in IntelliShell only while
 * MongoDB Shell is the selected language.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IntelliShellListener extends SelectionAdapter {

	final QueryCodeWidget owner;

	IntelliShellListener(QueryCodeWidget owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onUserInteraction();
		if (owner.isMongoDbShell()) {
			owner.openInIntelliShell();
		}
	}

}
