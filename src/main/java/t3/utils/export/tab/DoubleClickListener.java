/*
 * Mouse handler that forwards each double-click to the owning ExportTab's editSelectedUnits and
 * ignores other mouse events.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final ExportTab owner;
    DoubleClickListener(final ExportTab owner) {
        super();
        this.owner = owner;
    }
    public void mouseDoubleClick(MouseEvent e) {
        owner.editSelectedUnits();
    }
}
