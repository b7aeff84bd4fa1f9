package app.utils;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the text of the code viewer back into the dialog when OK is pressed, so getText returns
 * what the user sees.
 */
class TextSyncListener extends SelectionAdapter {
    final TextOwner owner;

    TextSyncListener(TextOwner owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The text is copied only when OK is pressed; edits made after this are not copied.
        owner.text = owner.codeViewer.getText();
    }
}
