/*
 * Moves the skip field back by the limit: skip minus limit, floored at zero, is written into the
 * skip field between the tab's showWindow and showEmptyState calls.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.verify.TextIntHelper;

class CountDifferenceListener extends SelectionAdapter {
    final GridFsViewTab owner;
    CountDifferenceListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) {
        owner.showWindow();
        int value = TextIntHelper.readClampedInt(owner.skipText, owner.lastSkip) - TextIntHelper.readClampedInt(owner.limitText, owner.lastLimit);
        // For skip 20 and limit 50 the difference is -30, so skip becomes 0 rather than negative.
        if (value < 0) value = 0;
        owner.skipText.setText(String.valueOf(value));
        owner.showEmptyState();
    }
}
