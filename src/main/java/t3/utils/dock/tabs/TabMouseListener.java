/*
 * Mouse handling for a tab container: a middle click on a tab closes it, and a left double click
 * on a tab restores operations in the main window's task bar.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import app.eldanex.gui.AppWindow;
import app.utils.TabCloseUtils;

class TabMouseListener extends MouseAdapter {
    final ExecutionContext manager;
    final TabContainer folder;

    TabMouseListener(ExecutionContext executionContext, TabContainer tabContainer) {
        manager = executionContext;
        folder = tabContainer;
    }

    @Override
    public void mouseDown(MouseEvent mouseEvent) {
        //middle click will close the tab
        if (mouseEvent.button == 2) {
            Point point = new Point(mouseEvent.x, mouseEvent.y);
            TabItem2 tab = folder.getTabAt(point);
            // The tab is disposed only when it shows a close button and TabCloseUtils allows
            // closing it.
            if (tab != null && tab.getShowClose() && TabCloseUtils.canCloseTab(tab)) {
                tab.dispose();
            }
        }
    }

    @Override
    public void mouseDoubleClick(MouseEvent mouseEvent) {
        // Double clicks are ignored when the execution context reports it cannot close, and also
        // when they do not land on a tab.
        if (!manager.canClose()) {
            return;
        }
        Point point = new Point(mouseEvent.x, mouseEvent.y);
        TabItem2 tab = folder.getTabAt(point);
        if (null == tab) {
            return;
        }
        if (mouseEvent.button == 1) {
            AppWindow.getInstance().getTaskBar().restoreOperations();
        }
    }
}
