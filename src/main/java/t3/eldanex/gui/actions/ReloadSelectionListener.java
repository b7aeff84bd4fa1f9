/*
 * Selection listener that shows or hides the bookmark tab's info pane each time its widget is
 * selected; it reloads nothing itself.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    final BookmarkTab host;

    ReloadSelectionListener(BookmarkTab tab) {
        host = tab;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        host.toggleInfoPane();
    }
}
