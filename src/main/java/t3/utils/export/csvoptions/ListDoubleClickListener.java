/*
 * Mouse handler that restores the owning tab's preview when the widget it is attached to is
 * double-clicked.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ListDoubleClickListener extends MouseAdapter
{
    final ExportUnitTab owner;

    ListDoubleClickListener(ExportUnitTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        owner.restorePreview();
    }
}
