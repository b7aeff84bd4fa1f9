package app.docs.ui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickHandler extends MouseAdapter {
	
    final ExportView panel;
	
    DoubleClickHandler(ExportView panel) {
        this.panel = panel;
    }
    
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // With no result loaded, double-clicks are ignored.
            if (panel.result == null)
                return;
            // A double click that also collapsed or expanded the item (same event time) is left to
            // the tree, so the item is not opened as well.
            if (panel.lastCollapse != null && panel.lastCollapse.time == e.time)
                return;
            if (panel.lastExpand != null && panel.lastExpand.time == e.time)
                return;
            panel.onItemSelected();
        }

}
