package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * On selection, shows the stored section composite in the dialog and then re-lays it out, in that
 * order.
 */
class RefreshSelectionListener extends SelectionAdapter {
    final Composite composite;
    final EditSourceFieldsDialog owner;

    RefreshSelectionListener(EditSourceFieldsDialog fillEditor, Composite buildTitle) {
        owner = fillEditor;
        composite = buildTitle;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.showSection(composite);
        owner.refreshLayout(composite);
    }
}
