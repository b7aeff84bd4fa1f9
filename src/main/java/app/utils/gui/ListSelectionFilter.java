/*
 * Selection listener for an EnumCombo that rejects a new selection if any of the owner's filters
 * fails. An accepted selection updates the owner's indices and notifies its listeners.
 */
package app.utils.gui;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListSelectionFilter extends SelectionAdapter {
	
	
	final EnumCombo owner;
	
	ListSelectionFilter(EnumCombo owner) {
		this.owner = owner;
	}

	@Override
    public void widgetSelected(SelectionEvent e) {
        boolean test = true;
        // The selected item is looked up in owner.items by the combo's current index.
        Object newItem = owner.items.get(owner.comboItem.getSelectionIndex());

        for (Predicate filter : (List<Predicate>) owner.filters) {
            if (!filter.test(newItem)) {
                // A failing filter puts the combo back on the last accepted index and sets doit to
                // false; the remaining filters are not checked.
                owner.comboItem.select(owner.selectedIndex);
                e.doit = false;
                test = false;
                break;
            }
        }

        if (test) {
            owner.previousIndex = owner.selectedIndex;
            owner.selectedIndex = owner.comboItem.getSelectionIndex();
            // userSelection is true only while listeners are notified, and the finally block
            // resets it even if a listener throws.
            owner.userSelection = true;
            try {
                owner.notifyListeners(owner.getSelectedItem());
            } finally {
                owner.userSelection = false;
            }
        }
    }
}
