/*
 * Keeps an OptionButton's selected state in step with its SWT button. Each selection event passes
 * the button's current getSelection result to setSelected.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OptionButtonSelectionAdapter extends SelectionAdapter {
    final OptionButton option;

    OptionButtonSelectionAdapter(OptionButton optionButton) {
        option = optionButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        option.setSelected(option.button.getSelection());
    }
}
