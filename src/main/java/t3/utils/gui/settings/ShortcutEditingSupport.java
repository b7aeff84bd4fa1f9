/*
 * Handles edits in the shortcut column by showing the shared tree context menu at the mouse cursor
 * for action rows. For any other element, such as a category, prepareEditor returns without
 * showing anything.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.widgets.Menu;

import app.utils.actions.ShortcutAction2;
import t3.utils.widgets.BaseEditingSupport;

class ShortcutEditingSupport extends BaseEditingSupport
{
    final KeymapEditor owner;
    final Menu         contextMenu;

    ShortcutEditingSupport(KeymapEditor owner, ColumnViewer viewer, Menu contextMenu)
    {
        super(viewer);
        this.owner = owner;
        this.contextMenu = contextMenu;
    }

    @Override
    protected void prepareEditor(Object element)
    {
        if(!(element instanceof ShortcutAction2))
            return;

        contextMenu.setLocation(contextMenu.getDisplay().getCursorLocation());
        contextMenu.setVisible(true);
    }
}
