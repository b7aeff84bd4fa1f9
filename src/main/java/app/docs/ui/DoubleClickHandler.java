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
            // An event whose time equals the last recorded click or double-click is treated as
            // already handled, so a selection is not opened twice.
            if (panel.lastClick != null && panel.lastClick.time == e.time)
                return;
            if (panel.lastDoubleClick != null && panel.lastDoubleClick.time == e.time)
                return;
            panel.openSelected();
        }

}
