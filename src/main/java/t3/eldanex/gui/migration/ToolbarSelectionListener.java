/*
 * Routes a toolbar press to the preview pane action that matches the open tab: index 0 flushes the
 * table, 1 flushes the script and 2 flushes the log. Any other index does nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.TabFolder2;

class ToolbarSelectionListener extends SelectionAdapter {
    final TabFolder2 selector;
    final ExportPreviewPane sourceHandler;

    ToolbarSelectionListener(ExportPreviewPane sourceHandler, TabFolder2 selector) {
        this.sourceHandler = sourceHandler;
        this.selector = selector;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        switch (selector.getSelectionIndex()) {
        case 0:
            sourceHandler.flushTable();
            break;
        case 1:
            sourceHandler.flushScript();
            break;
        case 2:
            sourceHandler.flushLog();
            break;
        default:
            break;
        }
    }
}
