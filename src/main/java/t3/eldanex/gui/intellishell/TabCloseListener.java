package t3.eldanex.gui.intellishell;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

/**
 * A script tab closes only once its unsaved changes are dealt with.
 */
class TabCloseListener extends CTabFolder2Adapter {
    final IntelliShellTab tab;

    TabCloseListener(IntelliShellTab tab) {
        this.tab = tab;
    }

    @Override
    public void close(CTabFolderEvent event) {
        // A false doit vetoes the close, so the item stays open unless confirmTabClose returns
        // true.
        event.doit = tab.confirmTabClose((CTabItem) event.item);
    }
}
