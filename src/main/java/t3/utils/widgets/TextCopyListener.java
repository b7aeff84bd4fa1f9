package t3.utils.widgets;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.Clipboard2;

/**
 * Copies the text of a control: its selection when it has one, otherwise all of it.
 */
class TextCopyListener extends SelectionAdapter {
    final Control control;

    TextCopyListener(Control control) {
        this.control = control;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Stays null for other control types, so nothing is copied for them.
        String text = null;
        if (control instanceof StyledText) {
            StyledText styledText = (StyledText) control;
            // With no selection the whole text is copied, even when it is empty.
            text = styledText.getSelectionCount() > 0 ? styledText.getSelectionText() : styledText.getText();
        } else if (control instanceof Text) {
            Text textField = (Text) control;
            text = textField.getSelectionCount() > 0 ? textField.getSelectionText() : textField.getText();
        } else if (control instanceof Combo) {
            // Combos and labels always copy their whole text; a combo's selection is not
            // considered.
            text = ((Combo) control).getText();
        } else if (control instanceof Label) {
            text = ((Label) control).getText();
        }
        if (text != null) {
            Clipboard2.copyText(text);
        }
    }
}
