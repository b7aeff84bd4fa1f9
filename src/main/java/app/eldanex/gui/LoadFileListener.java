/*
 * On selection, opens a file into the active folder of the owning menu's tab; the event itself is
 * not read.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabs.TabFileActions;

class LoadFileListener extends SelectionAdapter {
    final ShellMenu owner;

    LoadFileListener(ShellMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabFileActions.openFromEditor(owner.tab.getActiveFolder());
    }
}
