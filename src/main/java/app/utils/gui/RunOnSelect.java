/*
 * Selection listener that runs its action directly on each selection event, without going through
 * the owner.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelect extends SelectionAdapter {

    final Runnable action;
    final ActionHost owner;

    RunOnSelect(ActionHost owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override public void widgetSelected(SelectionEvent event) {
        action.run();
    }

}
