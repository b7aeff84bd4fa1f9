/*
 * Selection listener that lets the owning FilePathField pick a file, with the dialog parented on
 * the given composite's shell, and writes the result into the field's path text.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class BrowseFileListener extends SelectionAdapter {

    final FilePathField owner;
    final Composite parent;

    BrowseFileListener(FilePathField owner, Composite parent) {
        this.owner = owner;
        this.parent = parent;
    }

    @Override public void widgetSelected(SelectionEvent event) {
        String result = this.owner.pickFile(this.parent.getShell());
        // On a null result the path text is left as it was; otherwise the text gets focus with the
        // caret after the last character.
        if (null != result) {
            this.owner.pathText.setText(result);
            this.owner.pathText.setFocus();
            this.owner.pathText.setSelection(result.length());
        }
    }

}
