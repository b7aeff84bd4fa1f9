/*
 * Renders the owning SQL tab's results when the selected item is its results tab and ignores
 * selections of any other item.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {
    final SqlTab owner;

    ItemSelectionListener(SqlTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This is a reference comparison, so only the exact item object held in resultTab triggers
        // rendering.
        if (e.item == owner.resultTab) {
            owner.renderResults();
        }
    }
}
