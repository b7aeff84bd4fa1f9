/*
 * Handles the add-field button of the index list editor. It reads the field name from the combo
 * and an optional weight from the text box, and checks the weight. It then adds the field to the
 * dialog and rebuilds the name choices.
 */
package app.eldanex.gui.index.dialog;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class FieldWeightListener extends SelectionAdapter {

    final IndexListEditor dialog;

    /**
     * Constructor for FieldWeightListener.
     *
     * @param d IndexListEditor
     */
    FieldWeightListener(final IndexListEditor d) {

        super();
        this.dialog = d;
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(final SelectionEvent e) {

        // When the name is blank, the click does nothing and no error is shown.
        if (StringUtils.isNotBlank(dialog.fieldNameCombo.getText())) {

            int weight;
            try {

                // An empty weight box defaults the weight to 1.
                if (StringUtils.isBlank(dialog.weightText.getText())) {
                    weight = 1;
                } else {
                    weight = Integer.parseInt(dialog.weightText.getText());
                    // The accepted range is 1 to 99999; for example, "0" and "100000" are refused
                    // here, while "250" is added.
                    if (weight <= 0 || weight >= 100000) {
                        MessageDialogs.showError(dialog.rootComposite.getShell(),
                                "Invalid field weight",
                                "The weight value must be an integer ranging from 1 to 99999.");
                        return;
                    }
                }

            } catch (NumberFormatException nfe) {
                MessageDialogs.showError(dialog.rootComposite.getShell(),
                        "Invalid field weight",
                        "The weight value must be an integer ranging from 1 to 99999.");
                return;
            }

            // The choices are refreshed after the add so the combo reflects the updated field
            // list.
            dialog.addField(dialog.fieldNameCombo.getText(), weight);
            dialog.refreshFieldChoices();
        }
    }

}
