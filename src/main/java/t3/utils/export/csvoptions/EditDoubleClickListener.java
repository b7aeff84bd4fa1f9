/*
 * Mouse handler that maximizes the owning tab's preview when the widget it is attached to is
 * double-clicked; single clicks do nothing.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter
{
    final ExportUnitTab owner;

    EditDoubleClickListener(ExportUnitTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        owner.maximizePreview();
    }
}
