/*
 * Enables the owning panel's color editor when its show-colors checkbox is checked and disables it
 * when unchecked, reading the checkbox on each selection.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowColorsListener extends SelectionAdapter {
    final ColorTabPanel owner;

    ShowColorsListener(final ColorTabPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.colorList.setEnabled(owner.showColorsButton.getSelection());
    }
}
