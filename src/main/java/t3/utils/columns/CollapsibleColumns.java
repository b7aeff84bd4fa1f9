/*
 * Wraps another ColumnView so that at most maxVisible columns show at once, with a placeholder
 * column on each side that counts the columns hidden there. setContents keeps the full column list
 * and builds a ScrollWindow over it. relayout takes the window's slice, adds the placeholders and
 * hands the result to the wrapped view. scrollLeft, scrollRight and revealColumn move the window
 * and relayout. reorderColumns maps drags in the wrapped view back onto the full list, and indexes
 * taken or returned here refer to that full list.
 */
package t3.utils.columns;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.OptionalUtils;
import app.utils.docsview.tableview.DocsTableView;
import app.utils.docsview.tableview.SortOrder;
import app.utils.settings.KeyValueStore;

public final class CollapsibleColumns extends ColumnDelegate {
	public static CollapsibleColumns create(ColumnView delegate, int maxVisible) {
		return new CollapsibleColumns(delegate, maxVisible);
	}

	private final int maxVisible;
	private List<ColumnModel> columns = new ArrayList<>();
	private final ListMultimap<String, ColumnModel> columnsByName = ArrayListMultimap.create();
	private final List<Updatable> listeners = new ArrayList<>();
	private ColumnModel focusColumn;
	private ScrollWindow window = new ScrollWindow();
	private List<String> headers = Lists.newArrayList();
	private SortOrder sortMode = SortOrder.Natural;
	/**
	 * Display positions of the leading and trailing placeholder after the last relayout, or -1
	 * when nothing is hidden on that side; reorderColumns searches the column order for them.
	 */
	private int firstOverflowIndex = -1;
	private int lastOverflowIndex = -1;
	/**
	 * The wrapped view's column order after the last relayout or reorder, the baseline that
	 * reorderColumns compares against.
	 */
	private int[] lastOrder = new int[0];

	private CollapsibleColumns(ColumnView delegate, int maxVisible) {
		super(delegate);
		this.maxVisible = Math.max(1, maxVisible);
	}

	public boolean hasOverflow() {
		return window.hasPrevious() || window.hasNext();
	}

	/**
	 * The anchor picks which column owns the selection after a scroll. With 10 columns and 4
	 * visible, scrollRight moves the window from 2..6 to 4..8; the copy scrolled back gives focus
	 * 5 and anchor 6, so the owner becomes column 4 and then column 6, the first one newly shown.
	 * scrollLeft from 4..8 to 2..6 gives focus 4 and anchor 3, the last one newly shown. With NONE
	 * all indexes stay -1 and ownership is left as it is.
	 */
	private void relayout(Alignment anchor) {
		final List<ColumnModel> visible = columns
				.stream()
				.skip(window.getStart())
				.limit(window.getLength())
				.collect(Collectors.toList());
		int anchorIndex = -1;
		int focusIndex = -1;
		int selectionOwnerIndex = -1;
		if (window.hasPrevious()) {
			visible.add(0, createLeadingMoreItem(window.getLeadingCount()));
			firstOverflowIndex = 0;
		} else {
			firstOverflowIndex = -1;
		}
		if (window.hasNext()) {
			visible.add(createTrailingMoreItem(window.getTrailingCount()));
			lastOverflowIndex = visible.size() - 1;
		} else {
			lastOverflowIndex = -1;
		}
		if (anchor == Alignment.LEFT) {
			ScrollWindow scrollKeeper = new ScrollWindow(window);
			scrollKeeper.scrollForward();
			focusIndex = scrollKeeper.getStart();
			anchorIndex = focusIndex - 1;
			selectionOwnerIndex = window.getEnd() - 1;
		} else if (anchor == Alignment.RIGHT) {
			ScrollWindow scrollKeeper = new ScrollWindow(window);
			scrollKeeper.scrollBackward();
			focusIndex = scrollKeeper.getEnd() - 1;
			anchorIndex = focusIndex + 1;
			selectionOwnerIndex = window.getStart();
		}

		delegate.setContents(headers, visible);
		if (delegate.getParent() instanceof DocsTableView) {
			((DocsTableView) delegate.getParent()).applyColumnSizes();
		}
		setSort(focusColumn, sortMode);

		// setItemSet reveals the new owner, which relayouts again only if that column lies outside
		// the window.
		getColumnAt(selectionOwnerIndex).ifPresent(col -> setItemSet(getItemSet().withOwner(col)));
		OptionalUtils.firstPresent(getColumnAt(anchorIndex), getColumnAt(focusIndex)).ifPresent(col -> {
			setItemSet(getItemSet().withOwner(col));
		});
		lastOrder = getColumnOrder();
	}

	/**
	 * count is the number of columns hidden past the window's end; this placeholder differs from
	 * the leading one only in its editor provider and its listener.
	 */
	private ColumnModel createTrailingMoreItem(int count) {
		final ColumnModel moreItem = new SimpleColumn();
		moreItem.setText("(" + count + " more...)");
		moreItem.setEditorProvider(new EditGuard(this));
		moreItem.addListener(new BeforeAction(this));
		moreItem.setWidth(100);
		moreItem.setAlignment(SWT.CENTER);
		moreItem.setMaskingUnit(new DoubleClickHintProvider(this));
		return moreItem;
	}

	final void scrollRight() {
		window.scrollForward();
		relayout(Alignment.RIGHT);
		refreshListeners();
	}

	private ColumnModel createLeadingMoreItem(int count) {
		final ColumnModel moreItem = new SimpleColumn();
		moreItem.setText("(" + count + " more...)");
		moreItem.setEditorProvider(new ReadOnlyEditing(this));
		moreItem.addListener(new AfterAction(this));
		moreItem.setWidth(100);
		moreItem.setAlignment(SWT.CENTER);
		moreItem.setMaskingUnit(new DoubleClickHintProvider(this));
		return moreItem;
	}

	final void scrollLeft() {
		window.scrollBackward();
		relayout(Alignment.LEFT);
		refreshListeners();
	}

	@Override
	public void setContents(List headers, List<? extends ColumnModel> contents) {
		this.headers = headers;
		focusColumn = null;
		// The remembered sort column is dropped, so the relayout below reapplies the old sort
		// order with a null column.
		columnsByName.clear();
		columns.clear();
		int x = 0;
		for (ColumnModel col : contents) {
			columns.add(col);
			columnsByName.put(col.getName(), col);
			++x;
		}
		// The new window keeps the old start and end where they still fit: with 4 visible at
		// 6..10, shrinking to 8 columns gives 4..8.
		ScrollWindow newWindow = new ScrollWindow(maxVisible, columns.size());
		ScrollWindow oldWindow = window;
		window = newWindow;
		window.copyFrom(oldWindow);
		relayout(Alignment.NONE);
	}

	@Override
	public void setItemSet(ItemSet newSelection) {
		newSelection.getOwner().ifPresent(this::revealColumn);
		delegate.setItemSet(newSelection);
	}

	@Override
	public void clearSelection() {
		delegate.clearSelection();
	}

	public void revealColumn(ColumnModel col) {
		int index = indexOf(col);
		// With 4 visible of 10, revealing column 7 centers it by setting the window to 5..9.
		// Listeners are not refreshed here, unlike after scrollLeft and scrollRight.
		if (index >= 0 && !window.contains(index)) {
			window.scrollToCenter(index);
			relayout(Alignment.NONE);
		}
	}

	@Override
	public ItemSet getItemSet() {
		return delegate.getItemSet();
	}

	@Override
	public ImmutableList<ColumnModel> getColumns() {
		return ImmutableList.copyOf(columns);
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public Collection<ColumnModel> getColumnsByName(String name) {
		return columnsByName.get(name);
	}

	@Override
	public Optional<ColumnModel> getColumnAt(int index) {
		if (index < 0 || index >= columns.size()) {
			return Optional.empty();
		} else {
			return Optional.ofNullable(columns.get(index));
		}
	}

	@Override
	public void setSort(ColumnModel column, SortOrder order) {
		this.focusColumn = column;
		this.sortMode = order;
		delegate.setSort(column, order);
	}

	private void refreshListeners() {
		listeners.forEach(Updatable::update);
	}

	private List<ColumnModel> filterKnown(Collection<ColumnModel> columns) {
		return columns.parallelStream().filter(this.columns::contains).collect(Collectors.toList());
	}

	@Override
	public int indexOf(ColumnModel col) {
		return columns.indexOf(col);
	}

	@Override
	public void setStore(KeyValueStore store) {
		delegate.setStore(store);
	}

	@Override
	public void setCheckable(Checkable checkable) {
		delegate.setCheckable(checkable);
	}

	@Override
	public void setHeaderVisible(boolean headerVisible) {
		delegate.setHeaderVisible(headerVisible);
	}

	@Override
	public Composite getParent() {
		return null;
	}

	@Override
	public void reorderColumns() {
		super.reorderColumns();
		final int[] order = getColumnOrder();
		// Placeholders stay pinned to the ends: a leading one dragged to position 2 is swapped
		// back to 0, shifting the columns before it right, and a trailing one is swapped back to
		// the last slot. When a side has no placeholder its index is -1, nothing matches, and its
		// loop does nothing.
		int dragged = 0;
		int dropped = order.length - 1;
		for (int x = 0; x < order.length; ++x) {
			if (order[x] == firstOverflowIndex) {
				dragged = x;
			} else if (order[x] == lastOverflowIndex) {
				dropped = x;
			}
		}
		for (int x = dragged; x > 0; --x) {
			int tmp = order[x];
			order[x] = order[x - 1];
			order[x - 1] = tmp;
		}
		for (int x = dropped; x < order.length - 1; ++x) {
			int tmp = order[x];
			order[x] = order[x + 1];
			order[x + 1] = tmp;
		}
		List<ColumnModel> newCols = new ArrayList<>(columns);
		// A leading placeholder exists only when start is above 0, so display position x maps to
		// full-list index offset + x. Example with start 3 and last order 0..4: the new order
		// 0,3,1,2,4 makes full-list slots 3..5 hold the old columns 5, 3 and 4.
		final int offset = Math.max(0, window.getStart() - 1);
		for (int x = 0; x < Math.min(lastOrder.length, order.length); ++x) {
			if (lastOrder[x] != order[x]) {
				int newIndex = offset + ArrayUtils.indexOf(lastOrder, order[x]);
				newCols.set(offset + x, columns.get(newIndex));
			}
		}
		columns = newCols;
		lastOrder = order;
		// The corrected order is pushed back so the wrapped view also shows the placeholders at
		// the ends.
		setColumnOrder(lastOrder);
	}
}
