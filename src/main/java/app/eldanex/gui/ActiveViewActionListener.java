/*
 * Routes a menu selection to the owner's current tab by view type: a collection query tab toggles
 * its visual builder, otherwise an IntelliShell tab runs its current script.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.intellishell.IntelliShellTab;

class ActiveViewActionListener extends SelectionAdapter {

    final ShellMenu owner;

    ActiveViewActionListener(ShellMenu owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        CollectionQueryTab iCQT = this.owner.appWindow.getTabView(this.owner.tab, CollectionQueryTab.class);
        IntelliShellTab iShell = this.owner.appWindow.getTabView(this.owner.tab, IntelliShellTab.class);

        // The query tab wins if both lookups succeed, and when neither is found the selection does
        // nothing.
        if (iCQT != null)
            iCQT.toggleVisualBuilder();
        else {
            if (iShell != null)
                iShell.runCurrentScript();
        }
    }
}
