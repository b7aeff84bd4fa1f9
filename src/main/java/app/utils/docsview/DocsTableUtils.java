/*
 * Static helpers over drill-down table levels. settle keeps expanding every column of a level
 * until no new columns appear, and reset clears the expansion state and rebuilds the level.
 * collectAll walks nested object levels, array levels and per-value levels breadth-first and
 * gathers their columns.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import app.utils.docsview.tableview.Column;
import app.utils.docsview.tableview.SortColumn;
import app.utils.docsview.tableview.DrillDownLevel;
import app.utils.docsview.tableview.TableCell;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public final class DocsTableUtils {
	private DocsTableUtils() { }

	public static DrillDownLevel settle(DrillDownLevel root) {
		DocsTableViewState viewState
			= root.getSettings().getState();
		// A level with no saved state starts from a fresh, empty one.
		if (null == viewState) {
			viewState = new DocsTableViewState();
		}
		
		// Expanding a column can add new columns, so the level is rebuilt with the state and
		// scanned again; the loop ends on the first pass where every column was already expanded.
		boolean theresMore = true;
		while (theresMore) {
			theresMore = false;
			// settle the existing columns
            root = root.withViewState(viewState);
			for(Column col : root.getColumns()) {
				theresMore |= !viewState.isExpanded(root, col);
				viewState.setExpanded(root, col, true);
			}
		}
		return root;
	}

	public static DrillDownLevel reset(DrillDownLevel root) {
		DocsTableViewState viewState = root.getSettings().getState();
		// With no state there is nothing to reset, but the level is still refreshed.
		if (null != viewState) {
			viewState.resetExpandEmbeddedFields();
		}
		return root.refresh();
	}

	public static List<Column> collectAll(DrillDownLevel root) {
		List<Column> result = new ArrayList<Column>();
        // Queue of levels still to scan; each child level whose columns are added to the result is
        // also queued, so its own children get searched.
        Deque<DrillDownLevel> todo = new LinkedList<DrillDownLevel>();
        todo.add(root);
        while (!todo.isEmpty()) {
            DrillDownLevel col = todo.removeFirst();
            // object
        	for(Column primary : col.getColumns()) {
            	DrillDownLevel ov = col.descend(primary, FieldType.OBJECT);
            	// A level identical to the current one means descend found no child; such levels,
            	// and levels without data columns, are skipped.
            	if (ov != col && ov.getColumns().stream().anyMatch(child -> child.getSortType() == SortColumn.Data) ) {
            		result.addAll(ov.getColumns());
            		todo.add(ov);
            	}
        	}
            // array
        	for(Column primary : col.getColumns()) {
            	DrillDownLevel av = col.descend(primary, FieldType.ARRAY);
            	// Array levels also qualify when they hold array-value columns, not only data
            	// columns.
            	if (av != col && av.getColumns().stream().anyMatch(child -> (
            			child.getSortType() == SortColumn.Data ||
            			child.getSortType() == SortColumn.ArrayValue 
            		))) {
            		result.addAll(av.getColumns());
            		todo.add(av);
            	}
        	}
        	// now let's check if we have object or array columns in those columns
        	for(Column primary : col.getColumns()) {
            	// Per-cell pass: the value of each row in each column may lead to its own nested
            	// level, which descendTo finds.
            	for(TableCell row : col.getMappedColumns()) {
            		DocumentField dv = (DocumentField) primary.getSourceValue(row).orElse(null);
            		// Cells with no source value are skipped.
            		if (null == dv) {
            			continue;
            		}
                    // look for corresponding columns
                    DrillDownLevel cv = col.descendTo(dv);
                	if (cv != col && cv.getColumns().stream().anyMatch(child -> (
                			child.getSortType() == SortColumn.Data ||
                			child.getSortType() == SortColumn.ArrayValue 
                		))) {
                		result.addAll(cv.getColumns());
                		todo.add(cv);
                	}
            	}
        	}
        }
		return result;
	}
}
