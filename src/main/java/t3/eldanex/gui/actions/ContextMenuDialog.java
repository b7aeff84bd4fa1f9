/*
 * A DragAndDropComposite whose context menu is filled by the TargetPicker that owns it. Apart from
 * the owner, each constructor argument is passed unchanged to the base class, and populateMenu
 * forwards the menu to the picker.
 */
package t3.eldanex.gui.actions;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;

/**
 * Leaves filling the context menu to the owning picker.
 */
class ContextMenuDialog extends DragAndDropComposite {
    /**
     * The picker that adds the menu items; assigned once in the constructor.
     */
    final TargetPicker owner;

    ContextMenuDialog(TargetPicker owner, Composite parent, ChangeSourceAction changeSourceAction, Supplier supplier, Runnable exportAction, Runnable runAction, Runnable runPlayOnLaunch, Runnable createArchiveAction, Consumer openInPinnedAction, boolean canAppend, boolean newTab, boolean pinToAppendDisabled) {
        // Set before super: its build calls populateMenu, which reads owner.
        this.owner = owner;
        super(parent, changeSourceAction, supplier, exportAction, runAction, runPlayOnLaunch, createArchiveAction, openInPinnedAction, canAppend, newTab, pinToAppendDisabled);
    }

    @Override
    protected void populateMenu(Menu menu) {
        // The base populateMenu is not called, so the menu holds only what the picker adds.
        owner.addMenuItem(menu);
    }
}
