/*
 * Rebuilds the text a widget would hold after an edit and lets the subclass accept or veto it.
 */
package t3.utils.verify;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

public abstract class TextVerifier implements VerifyListener {
    @Override
    public void verifyText(VerifyEvent e) {
        String text;
        if (e.getSource() instanceof StyledText) {
            text = ((StyledText) e.getSource()).getText();
        } else if (e.getSource() instanceof Text) {
            text = ((Text) e.getSource()).getText();
        } else if (e.getSource() instanceof Combo) {
            text = ((Combo) e.getSource()).getText();
        } else {
            // Edits on any widget other than StyledText, Text or Combo are always rejected.
            e.doit = false;
            return;
        }

        // The range from start to end is replaced by the new text: typing "5" at position 1 of
        // "12" gives "152".
        text = text.substring(0, e.start) + e.text
                + text.substring(e.end);
        e.doit = isAcceptable(text);
    }

    public abstract boolean isAcceptable(String text);
}
