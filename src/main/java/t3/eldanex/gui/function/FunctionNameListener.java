/*
 * Reacts to each edit of a function editor's name field by marking the editor unsaved and showing
 * the validator's verdict as the field's tooltip.
 */
package t3.eldanex.gui.function;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.widgets.FunctionNameValidator;

class FunctionNameListener implements ModifyListener {

    FunctionNameValidator validator;
    final FunctionEditor editor;

    FunctionNameListener(FunctionEditor editor) {
        this.editor = editor;
        this.validator = new FunctionNameValidator();
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Any change marks the editor unsaved, even one that makes the name invalid.
        this.editor.setNeedsSave(true);
        // Validates the trimmed name; a null result means valid and clears the tooltip.
        String errorMsg = this.validator.isValid(
            this.editor.getFunctionName());
        if (errorMsg != null) {
            this.editor.functionNameText.setToolTipText(errorMsg);
        }
        else {
            this.editor.functionNameText.setToolTipText("");
        }
    }
};
