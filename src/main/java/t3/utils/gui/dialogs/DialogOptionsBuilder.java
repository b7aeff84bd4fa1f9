/*
 * Holds the options for a message dialog as public fields, with setters that return the builder so
 * they can be chained. The defaults are ERROR severity, a single OK button, a closable dialog, no
 * help text and wrapped text.
 */
package t3.utils.gui.dialogs;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;

public class DialogOptionsBuilder {

    public MessageType severity;
    public String[] buttons;
    public boolean closable;
    public String helpText;
    public boolean wrapText;

    public DialogOptionsBuilder() {
        this.severity = MessageType.ERROR;
        this.buttons = new String[]{IDialogConstants.OK_LABEL};
        this.closable = true;
        this.helpText = null;
        this.wrapText = true;
    }

    public DialogOptionsBuilder setSeverity(MessageType type) {
        this.severity = type;
        return this;
    }

    public DialogOptionsBuilder setButtons(final String b1, final String... rest) {
        // The first label is required by the signature, and the rest follow it in the order given.
        // Example: setButtons("Yes", "No") gives ["Yes", "No"].
        this.buttons = Stream.concat(Stream.of(b1), Stream.of(rest)).toArray(String[]::new);
        return this;
    }

    public DialogOptionsBuilder setClosable(boolean c) {
        this.closable = c;
        return this;
    }

    public DialogOptionsBuilder setHelpText(final String s) {
        this.helpText = s;
        return this;
    }

    public DialogOptionsBuilder setWrapText(boolean b) {
        this.wrapText = b;
        return this;
    }
}
