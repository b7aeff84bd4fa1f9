/*
 * Sets up the field table's context menu each time it opens. It enables or disables the move and
 * tick items based on the panel's current selection, then sets each item's accelerator from its
 * shortcut action. The enable rules match the panel's updateButtons, but here the indexes come
 * from a fresh copy of the field list.
 */
package fields.filter;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;

class FieldMenuListener extends MenuAdapter {
    final ActionMenuItem moveUpItem;
    final ActionMenuItem moveDownItem;
    final ActionMenuItem tickItem;
    final ActionMenuItem untickItem;
    final FieldSelectorPanel panel;

    FieldMenuListener(final FieldSelectorPanel panel, final ActionMenuItem moveUpItem,
                      final ActionMenuItem moveDownItem, final ActionMenuItem tickItem,
                      final ActionMenuItem untickItem) {
        this.panel = panel;
        this.moveUpItem = moveUpItem;
        this.moveDownItem = moveDownItem;
        this.tickItem = tickItem;
        this.untickItem = untickItem;
    }

    @Override
    public void menuShown(final MenuEvent e) {
        IStructuredSelection selection = this.panel.currentSelection();
        // With nothing selected, none of the four items can act, so all of them are disabled.
        if (selection.isEmpty()) {
            this.moveUpItem.setEnabled(false);
            this.moveDownItem.setEnabled(false);
            this.tickItem.setEnabled(false);
            this.untickItem.setEnabled(false);
        } else {
            FieldInfo firstElement = (FieldInfo) selection.getFirstElement();
            // Move up needs the first selected field to be below the top. For example, a first
            // field at index 0 gives 0 > 0, which is false, so the item is disabled.
            this.moveUpItem.setEnabled(panel.getFieldsCopy().indexOf(firstElement) > 0);
            // Move down is enabled while the first index plus the selection size is below the list
            // size. With 5 fields and 2 selected starting at index 3, 3+2=5 is not below 5, so it
            // is disabled. The sum treats the selection as one unbroken block.
            this.moveDownItem.setEnabled(panel.getFieldsCopy().indexOf(firstElement) + selection.size() < panel.getFieldsCopy().size());
            this.tickItem.setEnabled(true);
            this.untickItem.setEnabled(true);
        }
        // Accelerators are set every time the menu shows, whichever branch ran above.
        ShortcutBinder.setMenuAccelerator(moveUpItem, ShortcutAction2.EXPORT_MOVE_UP);
        ShortcutBinder.setMenuAccelerator(moveDownItem, ShortcutAction2.EXPORT_MOVE_DOWN);
        ShortcutBinder.setMenuAccelerator(tickItem, ShortcutAction2.EXPORT_TICK_FIELDS);
        ShortcutBinder.setMenuAccelerator(untickItem, ShortcutAction2.EXPORT_UNTICK_FIELDS);
    }
}
