/*
 * Each selection event asks the owning collection view page to recompute its labels' state through
 * updateLabelsState.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener extends SelectionAdapter {
    final CollectionViewPreferencePage owner;

    OwnerSelectionListener(CollectionViewPreferencePage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.updateLabelsState();
    }
}
