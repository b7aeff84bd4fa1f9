package app.utils.gui;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Reports the text on focus loss, only when it differs from the last reported value.
 */
class TextFocusLostListener extends FocusAdapter {

    final TextFieldHolder editor;
    final Consumer<String> onChange;

    TextFocusLostListener(TextFieldHolder editor, Consumer<String> onChange) {
        this.editor = editor;
        this.onChange = onChange;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        String newText = editor.textField.getText();
        // The value is updated before notifying, so a repeated focus loss with the same text is
        // not reported again.
        if (!StringUtils.equals(newText, editor.value)) {
            editor.value = newText;
            onChange.accept(newText);
        }
    }

}
