package t3.utils.export.ui;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FilterTextBox;

class TraverseHandler extends FilterTextBox {
    final TreeViewPanel view;

    TraverseHandler(TreeViewPanel view, Composite parent, String text, int style) {
        super(parent, text, style);
        this.view = view;
    }

    /**
     * Escape acts only when a filter value is present: it clears the value, refilters the tree and
     * moves focus to it. Setting doit to false stops further handling of the key.
     */
    @Override
    public void onEscape(TraverseEvent event) {
        if (getValue().isPresent()) {
            clearValue();
            view.applyFilter();
            event.doit = false;
            view.treeComposite.setFocus();
        }
    }
}
