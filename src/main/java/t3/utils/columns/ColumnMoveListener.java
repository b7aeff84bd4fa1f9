/*
 * Handles a table column being moved. When the table's display order no longer matches the host's
 * column holders, it undoes any move that takes an id column out of first place. On Linux, it
 * sends a column dropped past the table's right edge to the end. It then applies the order through
 * the host and calls onRefreshed(false) on every listener. The check runs through
 * SwtUtils.runIfNotPending on the host's table.
 */
package t3.utils.columns;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import app.utils.Platform2;
import app.utils.docsview.tableview.Column;
import t3.utils.widgets.SwtUtils;

class ColumnMoveListener extends ControlAdapter {
	ColumnMoveListener(TableColumnsHost x) {
		owner = x;
	}
	final TableColumnsHost owner;

	@Override
	public void controlMoved(ControlEvent e) {
		SwtUtils.runIfNotPending(owner.table, () -> {
			if (SwtUtils.isWidgetDisposedOrNull(owner.table)) {
				return;
			}
			// order is read by holder position, so a holder list out of step with the table would
			// misalign it.
			if (owner.columns.size() != owner.table.getColumnCount()) {
				return;
			}
			int[] order = owner.table.getColumnOrder();
			boolean shouldApplyOrder = false;
			for (int x = 0; x < owner.columns.size(); x++) {
				ColumnHolder holder = owner.columns.get(x);
				int actual = order[x];
				if (holder.index != actual) {
					shouldApplyOrder = true;
					break;
				}
			}
			if (shouldApplyOrder) {
				//check to see if we moved something not allowed to be moved
				Optional<ColumnHolder> id = owner.columns.stream()
						.filter(x -> {
							Column col = x.column.getDataAs(Column.class);
							return col != null && col.getSortType().isIdColumn();
						})
						.findFirst();
				if (id.isPresent()) {
					// If the id column is no longer first, the table's order is reset from the
					// holders' indexes and the move is dropped.
					if (id.get().index != order[0]) {
						shouldApplyOrder = false;
						owner.table.setColumnOrder(owner.columns.stream().mapToInt(x -> x.index).toArray());
					}
				}
			}
			if (Platform2.isLinux()) {
				Rectangle area = owner.table.getClientArea();
				if (area.width > 0 && area.height > 0) {
					Point pt = owner.table.toDisplay(area.x + area.width, area.y + area.height);
					if (owner.getDisplay().getCursorLocation().x >= pt.x) {
						//the cursor is past the right edge of the table, so move this column to the end
						int displayIndex = -1;
						OptionalInt indexHolder = IntStream.range(0, owner.columns.size())
								.filter(x -> e.widget == owner.columns.get(x).tableColumn)
								.findFirst();
						if (indexHolder.isPresent()) {
							displayIndex = indexHolder.getAsInt();
						}
						// displayIndex is the moved column's position in the holder list; 0 or not
						// found leaves the order alone. Example: order 2,0,1,3 with displayIndex 2
						// becomes 0,1,3,2.
						if (displayIndex > 0) {
							int index = ArrayUtils.indexOf(order, displayIndex);
							for (int x = index; x < order.length - 1; x++) {
								order[x] = order[x + 1];
							}
							order[order.length - 1] = displayIndex;
							shouldApplyOrder = true;
						}

					}
				}

			}

			if (shouldApplyOrder) {
				owner.setColumnOrder(order);
				for (ViewerEventHandler x : owner.listeners) {
					x.onRefreshed(false);
				}
			}
		});

	}
}
