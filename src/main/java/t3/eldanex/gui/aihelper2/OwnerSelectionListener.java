package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * On each selection, hands the dialog's sources field, read at click time, to the dialog's onApply
 * consumer.
 */
class OwnerSelectionListener extends SelectionAdapter {
    final EditSourceFieldsDialog owner;

    OwnerSelectionListener(EditSourceFieldsDialog addBlank) {
        owner = addBlank;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.onApply.accept(owner.sources);
    }
}
