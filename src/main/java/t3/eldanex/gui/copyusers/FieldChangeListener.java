/*
 * On every edit, copies the field's text into the model user's password. It then enables the
 * dialog's continue button only while each enabled password field holds non-blank text.
 */
package t3.eldanex.gui.copyusers;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Stores the text in the model and enables the continue button only while all enabled password fields are filled.
 *
 */
class FieldChangeListener implements ModifyListener {
    final EditState model;

    final Text textField;

    final CopyPasswordDialog dialog;

    FieldChangeListener(CopyPasswordDialog dialog1, EditState model1, Text textField1) {
        this.dialog = dialog1;
        this.model = model1;
        this.textField = textField1;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        this.model.getUser().setPassword(this.textField.getText());
        boolean passwordsEnabled =
                this.dialog.passwordFields.stream().filter(field -> field.getEnabled())
                        .allMatch(field -> !StringUtils.isBlank(field.getText()));
        this.dialog.continueButton.setEnabled(passwordsEnabled);
    }
}
