/*
 * Contract for a column-based table view: the caller supplies header items and ColumnModel
 * columns, then drives sorting, selection as an ItemSet, column sizes and order, editing and
 * listeners through it. CollapsibleColumns implements it by wrapping another ColumnView.
 */
package t3.utils.columns;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.tableview.SortOrder;
import app.utils.settings.KeyValueStore;
import t3.utils.widgets.Marker;

public interface ColumnView {
	int getVisibleCount();

	int getColumnCount();

	Collection<ColumnModel> getColumnsByName(String name);

	void dispose();

	void setEnabled(boolean enable);

	Composite getParent();

	void packColumn(int index);

	void setColumnWidth(int index, int width);

	void setSort(ColumnModel column, SortOrder order);

	void showOverflow();

	void hideOverflow();

	void setContents(List items, List<? extends ColumnModel> contents);

	void setLinesVisible(boolean linesVisible);

	void setFocusMode(boolean value);

	boolean isDisposed();

	Font getFont();

	void updateColumn(ColumnModel col);

	void refreshColumns();

	int indexOf(ColumnModel col);

	/**
	 * Focus events reach the given listener through a FocusForwarder that is added with
	 * addListener like any ViewerEventHandler; the forwarder itself is not returned.
	 */
	default void setFocusListener(FocusListener listener) {
		addListener(new FocusForwarder(this, listener));
	}

	void removeListener(ViewerEventHandler listener);

	void addListener(ViewerEventHandler listener);

	boolean setFocus();

	void updateElement(Object item);

	void refreshElement(Object item);

	void showColumn(ColumnModel col);

	void setComparator(Comparator<Object> idComparator);

	void setTableDragDetect(boolean value);

	void setOwnerDraw(boolean value);

	void setStore(KeyValueStore store);
	
	void setItemSet(ItemSet newSelection);
	
	void clearSelection();
	
	ItemSet getItemSet();
	
	Optional<ColumnModel> getColumnAt(int index);
	
	int indexOfItem(Object item);
	
	Optional<Object> getItemAt(int index);
	
	ImmutableList<ColumnModel> getColumns();
	
	void setCheckable(Checkable checkable);

	Marker getMarker();

	void setMarker(Marker sorter);

	boolean isSorted();

	void setRedraw(boolean redraw);

	void setHeaderVisible(boolean headerVisible);

	/**
	 * CollapsibleColumns treats the returned array as column indexes in display order and passes a
	 * corrected one back through setColumnOrder.
	 */
	int[] getColumnOrder();

	void setColumnOrder(int[] order);

	void reorderColumns();
}
