/*
 * Watches a script document. After every change it asks the scope tab to normalize its scope, and
 * it ignores the notice that a change is about to happen.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class TypeBreakdownLabelProvider implements IDocumentListener {
    final GlobalScopeTab scopeTab;

    TypeBreakdownLabelProvider(GlobalScopeTab scopeTab) {
        this.scopeTab = scopeTab;
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent documentEvent) {
        // nothing to do
    }

    @Override
    public void documentChanged(DocumentEvent documentEvent) {
        scopeTab.normalizeScope();
    }
}
