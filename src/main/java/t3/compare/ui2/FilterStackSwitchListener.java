/*
 * Keeps two filter inputs in step when the same-filter choice is toggled. If it is selected, the
 * filter editor takes the source filter's text and clipboardComposite becomes the stack's top
 * control; otherwise the source filter takes the editor's text and fileComposite is shown.
 */
package t3.compare.ui2;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class FilterStackSwitchListener extends SelectionAdapter {
    final StackLayout targetStack;
    final Composite clipboardComposite;
    final Composite fileComposite;
    final Composite targetParent;
    final CompareDialog dialog;

    FilterStackSwitchListener(CompareDialog dialog,
                         StackLayout targetStack,
                         Composite clipboardComposite,
                         Composite fileComposite,
                         Composite targetParent) {
        this.dialog = dialog;
        this.targetStack = targetStack;
        this.clipboardComposite = clipboardComposite;
        this.fileComposite = fileComposite;
        this.targetParent = targetParent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.sameFilterButton.getSelection()) {
            dialog.filterEditor.setText(dialog.sourceFilter.getText());
            targetStack.topControl = clipboardComposite;
        } else {
            dialog.sourceFilter.setText(dialog.filterEditor.getText());
            targetStack.topControl = fileComposite;
        }
        // A StackLayout only shows a new topControl after a layout pass; passing true, true
        // re-lays out all nested children as well.
        targetParent.layout(true, true);
    }
}
