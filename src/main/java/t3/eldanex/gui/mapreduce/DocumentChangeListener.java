/*
 * Keeps a data tab's summary current by asking the tab to update it after every document change.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class DocumentChangeListener implements IDocumentListener {

    final DataTab owner;

    DocumentChangeListener(DataTab owner) {
        this.owner = owner;
    }

    /**
     * Left empty, so the summary is read only once the edit has been applied.
     */
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    public void documentChanged(DocumentEvent event) {
        owner.updateSummary();
    }
}
