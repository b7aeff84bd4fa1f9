/*
 * On each selection, copies the warning checkbox's checked state into the pane's warningShown
 * field, so the field tracks the checkbox rather than toggling.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class TypeSelectionListener extends SelectionAdapter {
        final AbstractMaskingPane dialog;

        TypeSelectionListener(AbstractMaskingPane editor) {
            dialog = editor;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            dialog.warningShown = dialog.warnCheckbox.getSelection();
        }
    }
