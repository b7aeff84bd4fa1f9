/*
 * Rebuilds the unit context menu every time it is shown, so the items match the current selection
 * in the owning tab's unit viewer. Old items are disposed first, then three push items are created
 * with a label, icon, accelerator and a listener that each receives this host. All three are
 * disabled when the selection is empty.
 */
package t3.utils.export.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ExportPageHost extends MenuAdapter {
    private final Menu menu;
    final ExportTab owner;
    public ExportPageHost(ExportTab owner, Menu p) {
        super();
        this.owner = owner;
        this.menu = p;
    }
    public void menuShown(MenuEvent e) {

        // Because menuShown runs on every opening, skipping this disposal would make items pile up
        // each time the menu appears.
        MenuItem[] existingItems = menu.getItems();
        for(MenuItem item : existingItems) {
            item.dispose();
        }

        final boolean noSelection = owner.unitViewer
            .getStructuredSelection()
            .isEmpty();

        MenuItem edit = new ActionMenuItem(menu, SWT.PUSH);
        edit.setText("Edit selected units");
        edit.addSelectionListener(new RunExportListener(this));
        // Editing is bound directly to the Return key, while the other two items take their
        // accelerators from ShortcutBinder actions.
        edit.setAccelerator(SWT.CR);
        edit.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        edit.setEnabled(!noSelection);

        MenuItem duplicate = new ActionMenuItem(menu, SWT.PUSH);
        duplicate.setText("Duplicate selected units");
        duplicate.addSelectionListener(new StopListener(this));
        ShortcutBinder.setMenuAccelerator(duplicate, ShortcutAction2.EXPORT_CLONE_UNIT);
        duplicate.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
        // Duplication additionally requires allUnitsSaveable to return true, so one unsaveable
        // unit in the selection disables it.
        duplicate.setEnabled(!noSelection && owner.allUnitsSaveable());

        MenuItem remove = new ActionMenuItem(menu, SWT.PUSH);
        remove.setText("Remove selected units");
        remove.addSelectionListener(new ReselectListener(this));
        ShortcutBinder.setMenuAccelerator(remove, ShortcutAction2.GENERAL_REMOVE_ITEM);
        remove.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        remove.setEnabled(!noSelection);
    }
}
