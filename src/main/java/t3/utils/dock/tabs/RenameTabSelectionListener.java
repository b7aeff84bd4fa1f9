/*
 * Context-menu action that asks for a new tab name in a text dialog. The dialog is prefilled with
 * the current name and checked by the tab-name validator. On OK the tab text is set; cancel leaves
 * the tab unchanged.
 */
package t3.utils.dock.tabs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import t3.utils.widgets.SwtUtils;
import t3.utils.gui.dialogs.TextInputDialog;

class RenameTabSelectionListener extends SelectionAdapter {
    final Menu menu;
    final TabItem2 tab;
    final TabContextMenuListener owner;

    RenameTabSelectionListener(TabContextMenuListener tabContextMenuListener, Menu menu, TabItem2 tab2) {
        this.owner = tabContextMenuListener;
        this.menu = menu;
        this.tab = tab2;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog inputDialog = new TextInputDialog(menu.getShell(),
            "Rename Tab",
            "Please enter a name for the tab:",
            tab.getText(),
            SwtUtils.createTabNameValidator());
        if (inputDialog.open() == InputDialog.OK) {
            tab.setText(inputDialog.getValue());
            // This runs after setText, so every consumer in dataFactories receives the tab already
            // carrying its new name.
            tab.dataFactories.values().forEach(x -> x.accept(tab));
        }
    }
}
