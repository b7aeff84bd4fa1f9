/*
 * Marks the panel's refresh as pending after every edit to the watched document; the before-change
 * callback does nothing.
 */
package t3.utils.findquery;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeListener implements IDocumentListener {
	
	final QueryTabBase panel;
	
	DocumentChangeListener(QueryTabBase panel) {
		this.panel = panel;
	}
	
	public void documentAboutToBeChanged(DocumentEvent event) { }

	public void documentChanged(DocumentEvent event) {
		panel.markRefreshPending();
	}
}
