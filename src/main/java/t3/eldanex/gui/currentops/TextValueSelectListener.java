package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * "Copy Value As Text": copies the selected value as text
 */
class TextValueSelectListener extends SelectionAdapter {

    /**
     * Keeps the tab whose display mode is changed; a null tab fails only on the first selection.
     */
    TextValueSelectListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAdd(ValueDisplayMode.VALUE_AS_TEXT);
    }

    final CurrentOpsTab owner;
}
