/*
 * When the compare-all button is selected, it clears the two other compare choices and collapses
 * both option composites; when that button is not selected it does nothing.
 */
package t3.compare.ui2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutDataBuilder;

class HideSettingsListener extends SelectionAdapter {
    final Composite firstOptionsComposite;
    final Composite secondOptionsComposite;
    final Composite parentComposite;
    final CompareDialog dialog;

    HideSettingsListener(CompareDialog dialog, Composite firstOptionsComposite, Composite secondOptionsComposite, Composite parentComposite) {
        this.dialog = dialog;
        this.firstOptionsComposite = firstOptionsComposite;
        this.secondOptionsComposite = secondOptionsComposite;
        this.parentComposite = parentComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.compareAllButton.getSelection()) {
            dialog.compareSpecificButton.setSelection(false);
            dialog.compareAllExceptButton.setSelection(false);

            // Setting a zero size hint and hiding the composite makes it take no room: in a
            // GridLayout an invisible control still keeps its space unless its layout data shrinks
            // it.
            firstOptionsComposite.setLayoutData(LayoutDataBuilder.createDefault()
                    .alignment(SWT.LEFT, SWT.TOP)
                    .grab(false, false)
                    .hint(0, 0)
                    .build());
            firstOptionsComposite.setVisible(false);

            secondOptionsComposite.setLayoutData(LayoutDataBuilder.createDefault()
                    .alignment(SWT.LEFT, SWT.TOP)
                    .grab(false, false)
                    .hint(0, 0)
                    .build());
            secondOptionsComposite.setVisible(false);

            // Re-lays out the parent and all its children so the collapsed composites' space is
            // given back immediately.
            parentComposite.layout(true, true);
        }
    }
}
