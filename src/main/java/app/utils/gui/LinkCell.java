/*
 * Builds one breadcrumb cell: a margin-free single-column composite holding a GridTable that shows
 * the element's styled text in bold. Elements with a column get a hover listener and a click
 * listener, which is given the element and the selection consumer; elements without a column are
 * drawn grey and get neither. A mouse-move tracker is attached in both cases.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;

class LinkCell {

    final Composite container;

    int offsetX = 0;
    int offsetY = 0;

    LinkCell(BreadcrumbBar parent, StyledCellValue element, Consumer<StyledCellValue> selectionListener) {

        this.container = new Composite(parent, SWT.NONE);
        this.container.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).spacing(0, 0).margins(0, 0, 0, 0).build());

        GridTable table = new GridTable(container, SWT.NONE);
        table.setStyledText(element.getStyledText());
        if (element.getColumn() == null) {
            table.setForeground(ColorUtil.rgb(127, 127, 127));
        }
        table.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());

        table.addMouseMoveListener(new PositionTracker(this));

        if (element.getColumn() != null) {
            table.addMouseTrackListener(new HoverTrackListener(this, table));
            table.addMouseListener(new ClickListener(this, table, element, selectionListener));
        }

        // The bold font is a new Font built from the table's current font data with every entry
        // set to bold, and it is handed to a dispose listener on the container together with the
        // cell.
        FontData[] fontData = table.getFont().getFontData();
        for (int i = 0; i < fontData.length; i++) {
            fontData[i].setStyle(SWT.BOLD);
        }
        Font deriveFrom = new Font(table.getDisplay(), fontData);
        table.setFont(deriveFrom);
        // Relayout and redraw so the table's size and painting follow the new font.
        table.layout(true, true);
        table.redraw();
        container.addDisposeListener(new FontDisposeListener(this, deriveFrom));
    }

}
