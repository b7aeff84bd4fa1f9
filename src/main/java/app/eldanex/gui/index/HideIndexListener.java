package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for the hide toggle; hides or unhides the selected index.
 */
class HideIndexListener extends SelectionAdapter {
    final IndexManagerTab panel;

    HideIndexListener(IndexManagerTab parentComposite) {
        panel = parentComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The selection is read at click time, and a null selectedIndex is passed on unchanged.
        panel.toggleHidden(panel.selectedIndex);
    }
}
