/*
 * Selection handler that, when triggered, runs the save-as editor action on the tab held by its
 * ShellMenu owner.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabs.TabFileActions;

class ActionSelectionAdapter extends SelectionAdapter {

    final ShellMenu owner;

    ActionSelectionAdapter(ShellMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabFileActions.saveAsEditor(owner.tab);
    }
}
