/*
 * Abstract pass-through ColumnView. Each method declared here calls the same method on the wrapped
 * view with the same arguments and returns its result untouched, so a subclass overrides only the
 * calls whose behaviour it changes. It keeps no state beyond the wrapped view, so item lists,
 * columns, sorting, listeners, focus and disposal all live in the delegate. A subclass that
 * overrides a setter should also look at the matching getter, because the getter still reads the
 * delegate.
 */
package t3.utils.columns;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.graphics.Font;

import app.utils.docsview.tableview.SortOrder;
import t3.utils.widgets.Marker;

/**
 * Allows selectively modifying behaviour of {@link ColumnView} object.
 */
public abstract class ColumnDelegate implements ColumnView {
	
	/**
	 * Protected so subclasses can call the wrapped view from their overrides, and final so it
	 * cannot be swapped after construction.
	 */
	protected final ColumnView delegate;

	public ColumnDelegate(ColumnView delegate) {
		// A null view fails here with NullPointerException, so no forwarding method needs its own
		// null check.
		Preconditions.checkNotNull(delegate);
		
		this.delegate = delegate;
	}

	@Override
	public int getVisibleCount() {
		return delegate.getVisibleCount();
	}

	@Override
	public int getColumnCount() {
		return delegate.getColumnCount();
	}

	@Override
	public Collection getColumnsByName(String name) {
		return delegate.getColumnsByName(name);
	}

	@Override
	public void setEnabled(boolean enabled) {
		delegate.setEnabled(enabled);
	}

	/**
	 * Disposing the wrapper disposes the wrapped view, and isDisposed reports the wrapped view's
	 * state, so the two share one lifetime.
	 */
	@Override
	public void dispose() {
		delegate.dispose();
	}

	@Override
	public void packColumn(int index) {
		delegate.packColumn(index);
	}

	@Override
	public void setColumnWidth(int index, int width) {
		delegate.setColumnWidth(index, width);
	}

	@Override
	public void setSort(ColumnModel column, SortOrder sortOrder) {
		delegate.setSort(column, sortOrder);
	}

	@Override
	public void showOverflow() {
		delegate.showOverflow();
	}

	@Override
	public void hideOverflow() {
		delegate.hideOverflow();
	}

	@Override
	public void setFocusMode(boolean value) {
		delegate.setFocusMode(value);
	}

	@Override
	public void setLinesVisible(boolean visible) {
		delegate.setLinesVisible(visible);
	}

	@Override
	public void setRedraw(boolean redraw) {
		delegate.setRedraw(redraw);
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		delegate.setHeaderVisible(visible);
	}

	/**
	 * Takes raw List parameters, so no element type is checked here before the delegate receives
	 * them.
	 */
	@Override
	public void setContents(List items, List<? extends ColumnModel> columns) {
		delegate.setContents(items, columns);
	}

	@Override
	public boolean isDisposed() {
		return delegate.isDisposed();
	}

	@Override
	public Font getFont() {
		return delegate.getFont();
	}

	@Override
	public void updateColumn(ColumnModel column) {
		delegate.updateColumn(column);
	}

	@Override
	public void refreshColumns() {
		delegate.refreshColumns();
	}

	@Override
	public int indexOf(ColumnModel column) {
		return delegate.indexOf(column);
	}

	@Override
	public void removeListener(ViewerEventHandler handler) {
		delegate.removeListener(handler);
	}

	/**
	 * Handlers are registered on the wrapped view, so they also receive events the delegate raises
	 * for calls made on it directly.
	 */
	@Override
	public void addListener(ViewerEventHandler handler) {
		delegate.addListener(handler);
	}

	@Override
	public boolean setFocus() {
		return delegate.setFocus();
	}

	@Override
	public void updateElement(Object el) {
		delegate.updateElement(el);
	}

    @Override
    public void refreshElement(Object el) {
        delegate.refreshElement(el);
    }

    @Override
	public void showColumn(ColumnModel column) {
		delegate.showColumn(column);
	}

	@Override
	public void setComparator(Comparator cmp) {
		delegate.setComparator(cmp);
	}

	@Override
	public void setOwnerDraw(boolean value) {
		delegate.setOwnerDraw(value);
	}

	@Override
	public void setItemSet(ItemSet itemSet) {
		delegate.setItemSet(itemSet);
	}

	/**
	 * Only the delegate decides what an out-of-range index yields; this wrapper adds no bounds
	 * check.
	 */
	@Override
	public Optional getColumnAt(int index) {
		return delegate.getColumnAt(index);
	}

	@Override
	public ItemSet getItemSet() {
		return delegate.getItemSet();
	}

	@Override
	public int indexOfItem(Object el) {
		return delegate.indexOfItem(el);
	}

	@Override
	public Optional getItemAt(int index) {
		return delegate.getItemAt(index);
	}

	@Override
	public ImmutableList getColumns() {
		return delegate.getColumns();
	}

	@Override
	public Marker getMarker() {
		return delegate.getMarker();
	}

	@Override
	public void setMarker(Marker marker) {
		delegate.setMarker(marker);
	}

	@Override
	public boolean isSorted() {
		return delegate.isSorted();
	}

	@Override
	public void setTableDragDetect(boolean value) {
		delegate.setTableDragDetect(value);
	}

	/**
	 * This method makes no copy of the delegate's array, so it returns exactly what the delegate
	 * gives.
	 */
	@Override
	public int[] getColumnOrder() {
		return delegate.getColumnOrder();
	}

	@Override
	public void setColumnOrder(int[] order) {
		delegate.setColumnOrder(order);
		
	}

	@Override
	public void reorderColumns() {
		delegate.reorderColumns();
	}
	
}
