package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Switches the value display mode to "Value as Text"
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
        owner.setDisplayMode(ValueDisplayMode.VALUE_AS_TEXT);
    }

    final CurrentOpsTab owner;
}
