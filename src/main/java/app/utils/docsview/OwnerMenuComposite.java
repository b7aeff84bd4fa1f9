/*
 * Passes its widget arguments to ContentAssistHelper and keeps the owning JsonDocumentsView.
 * populateMenu returns the menu it receives unchanged, so no entries are added here.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;

class OwnerMenuComposite extends ContentAssistHelper {

    final JsonDocumentsView owner;

    OwnerMenuComposite(final JsonDocumentsView owner, Composite table, int style, LogLanguage language,
                       int contentViewMenu) {
        super(table, style, language, contentViewMenu);
        this.owner = owner;
    }

    @Override
    protected Menu populateMenu(final Menu menu) {
        return menu;
    }
}
