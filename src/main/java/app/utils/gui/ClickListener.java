/*
 * Gives a grid table pressed-and-released feedback and runs a click callback. A mouse press sets
 * the table background to system color number 18, and a release sets it to number 19. On release,
 * the callback then receives the cell value's column, but only if the cell's offsets still lie
 * inside the table's current size.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import t3.utils.widgets.GridTable;

class ClickListener extends MouseAdapter {

    final LinkCell cell;
    final GridTable table;
    final StyledCellValue value;
    final Consumer onClick;

    ClickListener(final LinkCell cell, final GridTable table, final StyledCellValue value, final Consumer onClick) {
        this.cell = cell;
        this.table = table;
        this.value = value;
        this.onClick = onClick;
    }

    @Override
    public void mouseDown(final MouseEvent e) {
        this.table.setBackground(this.table.getDisplay().getSystemColor(18));
    }

    @Override
    public void mouseUp(final MouseEvent e) {
        this.table.setBackground(this.table.getDisplay().getSystemColor(19));
        final Point size = this.table.getSize();
        // Both offsets must be below the table's width and height, and both value and callback
        // must be non-null; for a 200x100 table, offsets (50, 120) skip the callback.
        if (this.cell.offsetX < size.x && this.cell.offsetY < size.y && this.value != null && this.onClick != null) {
            this.onClick.accept(this.value.getColumn());
        }
    }
}
