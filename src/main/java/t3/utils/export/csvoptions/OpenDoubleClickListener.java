/*
 * Mouse handler that restores the owning tab's preview on a double click, doing the same as the
 * list double-click handler.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenDoubleClickListener extends MouseAdapter
{
    final ExportUnitTab owner;

    OpenDoubleClickListener(ExportUnitTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        owner.restorePreview();
    }
}
