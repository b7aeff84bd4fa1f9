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
	
	protected final ColumnView delegate;

	/**
	 * The delegate must be non-null; Guava's checkNotNull throws NullPointerException otherwise.
	 */
	public ColumnDelegate(ColumnView delegate) {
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
	public Collection findColumns(String name) {
		return delegate.findColumns(name);
	}

	@Override
	public void setEnabled(boolean enabled) {
		delegate.setEnabled(enabled);
	}

	/**
	 * Disposing the wrapper also disposes the wrapped view.
	 */
	@Override
	public void dispose() {
		delegate.dispose();
	}

	@Override
	public void removeColumnAt(int locator) {
		delegate.removeColumnAt(locator);
	}

	@Override
	public void setColumnWidth(int index, int width) {
		delegate.setColumnWidth(index, width);
	}

	/**
	 * Adding a column through the wrapper adds it to the wrapped view, so the wrapper holds no
	 * columns of its own.
	 */
	@Override
	public void addColumn(ColumnModel column, SortOrder sortOrder) {
		delegate.addColumn(column, sortOrder);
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
	public void setAutoResize(boolean resize) {
		delegate.setAutoResize(resize);
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		delegate.setHeaderVisible(visible);
	}

	@Override
	public void replaceColumns(List columns, List oldResult) {
		delegate.replaceColumns(columns, oldResult);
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
	public void removeColumn(ColumnModel column) {
		delegate.removeColumn(column);
	}

	@Override
	public void refreshColumns() {
		delegate.refreshColumns();
	}

	/**
	 * Index lookups pass straight through, so a ColumnModel bound to this wrapper finds its
	 * position in the wrapped view.
	 */
	@Override
	public int indexOf(ColumnModel column) {
		return delegate.indexOf(column);
	}

	@Override
	public void removeHandler(ViewerEventHandler handler) {
		delegate.removeHandler(handler);
	}

	@Override
	public void addHandler(ViewerEventHandler handler) {
		delegate.addHandler(handler);
	}

	@Override
	public boolean setFocus() {
		return delegate.setFocus();
	}

	@Override
	public void selectItem(Object el) {
		delegate.selectItem(el);
	}

    @Override
    public void deselectItem(Object el) {
        delegate.deselectItem(el);
    }

    @Override
	public void ensureVisible(ColumnModel column) {
		delegate.ensureVisible(column);
	}

	@Override
	public void setComparator(Comparator cmp) {
		delegate.setComparator(cmp);
	}

	@Override
	public void setSortEnabled(boolean sortable) {
		delegate.setSortEnabled(sortable);
	}

	@Override
	public void setItemSet(ItemSet itemSet) {
		delegate.setItemSet(itemSet);
	}

	@Override
	public Optional findColumnAt(int index) {
		return delegate.findColumnAt(index);
	}

	@Override
	public ItemSet getColumnSet() {
		return delegate.getColumnSet();
	}

	@Override
	public int indexOfItem(Object el) {
		return delegate.indexOfItem(el);
	}

	@Override
	public Optional findColumnByOrder(int index) {
		return delegate.findColumnByOrder(index);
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
	public void setMultiSelect(boolean multi) {
		delegate.setMultiSelect(multi);
	}

	/**
	 * The order array comes directly from the delegate; whether it is a copy depends on the
	 * wrapped view.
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
