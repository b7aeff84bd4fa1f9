/*
 * Handles a toggle tool item. Each selection swaps its icon between the toggled and the plain link
 * image, and turns the preview pane's automatic update on or off to match the item's state.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class LinkToggleListener extends SelectionAdapter {
    final ToolItem toolItem;
    final StatementPreviewPane panel;

    LinkToggleListener(StatementPreviewPane panel, ToolItem toolItem) {
        this.panel = panel;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        toolItem.setImage(IconRegistry2.getIcon(toolItem.getSelection() ? GuiIcon.LinkToggled : GuiIcon.LinkBlue));
        panel.setAutoUpdate(toolItem.getSelection());
    }
}
