package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.XStreamFactory;
import app.utils.docsview.tableview.Column;
import app.utils.docsview.tableview.DrillDownLevel;
import t3.utils.widgets.SwtUtils;

/**
 * Table view state saved as XML: key order, hidden columns, column widths, the custom column order
 * and the columns whose embedded fields are expanded. Columns are keyed by their field path, so
 * the state still applies after the table was rebuilt from new documents.
 */
public class DocsTableViewState implements ViewState {

	/** Width of a hidden (collapsed) column. */
	public final int defaultIndentWidth = SwtUtils.scaleX(10);

	/** Width of a column that has no saved width. */
	private static final int DEFAULT_WIDTH = 150;

	/**
	 * null means no key order is saved. isEmpty counts it as unset, and the converter writes no
	 * keyOrder node for it.
	 */
	KeyOrder sortOrder;
	/**
	 * Linked collections keep insertion order, so toXml writes the entries in the order they were
	 * first set and a read keeps that order.
	 */
	LinkedHashSet<String> hiddenColumns = new LinkedHashSet<>();
	LinkedHashMap<String, Integer> columnWidths = new LinkedHashMap<>();
	LinkedHashMap<String, Integer> columnIndices = new LinkedHashMap<>();
	LinkedHashMap<String, Boolean> expandedColumns = new LinkedHashMap<>();

	@Override
	public String toXml() {
		return XStreamFactory.createXStream().toXML(this);
	}

	@Override
	public boolean isEmpty() {
		return sortOrder == null && hiddenColumns.isEmpty() && columnWidths.isEmpty() && columnIndices.isEmpty()
				&& expandedColumns.isEmpty();
	}

	/**
	 * The collections are copied, so later edits to either state leave the other unchanged.
	 * sortOrder is an enum constant and is shared.
	 */
	public DocsTableViewState copy() {
		DocsTableViewState copy = new DocsTableViewState();
		copy.sortOrder = sortOrder;
		copy.hiddenColumns.addAll(hiddenColumns);
		copy.columnWidths.putAll(columnWidths);
		copy.columnIndices.putAll(columnIndices);
		copy.expandedColumns.putAll(expandedColumns);
		return copy;
	}

	public void clear() {
		sortOrder = null;
		hiddenColumns.clear();
		columnWidths.clear();
		columnIndices.clear();
		expandedColumns.clear();
	}

	public KeyOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(KeyOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	private static String keyOf(Column column) {
		return column.getPath().relativeName(null);
	}

	private static String keyOf(DrillDownLevel table, Column column) {
		// The key is the table path, a slash, then the column path, so one column can be expanded
		// in one drill-down level and collapsed in another.
		return table.getPath().relativeName(null) + "/" + keyOf(column);
	}

	public boolean isHidden(Column column) {
		// A null column counts as not hidden. hide, show and setWidth need a non-null column,
		// because keyOf dereferences it.
		return column != null && hiddenColumns.contains(keyOf(column));
	}

	public void hide(Column column) {
		hiddenColumns.add(keyOf(column));
	}

	public void show(Column column) {
		hiddenColumns.remove(keyOf(column));
	}

	public void showAllColumns() {
		hiddenColumns.clear();
	}

	public int getWidth(Column column) {
		Integer width = columnWidths.get(keyOf(column));
		// Only the default is scaled for the display. A saved width is returned as stored.
		return width == null ? SwtUtils.scaleX(DEFAULT_WIDTH) : width;
	}

	/**
	 * Widths of hidden columns are not stored, so a column shown again gets its last visible width.
	 */
	public void setWidth(Column column, int width) {
		if (!isHidden(column)) {
			columnWidths.put(keyOf(column), width);
		}
	}

	public void resetColumnWidths() {
		columnWidths.clear();
	}

	/**
	 * Drops saved widths of 0, so columns the user squeezed out of sight get the default width.
	 */
	public void fixZeroWidths() {
		// removeIf on the values view removes whole map entries, so those columns fall back to
		// getWidth's default.
		columnWidths.values().removeIf(width -> width == null || width <= 0);
	}

	/**
	 * The position of each column of the custom order, keyed by the column's field path.
	 */
	public Map<String, Integer> getColumnIndices() {
		// A copy, so callers cannot change the saved order through the returned map.
		return new HashMap<>(columnIndices);
	}

	public void applyColumnIndices(Map<String, Integer> indices) {
		// Replaces rather than merges: a column absent from indices loses its saved position.
		columnIndices.clear();
		columnIndices.putAll(indices);
	}

	/**
	 * Whether the embedded fields of the column are shown as columns of the given table.
	 */
	public boolean isExpanded(DrillDownLevel table, Column column) {
		// A column never toggled, or one saved with false, counts as collapsed.
		return Boolean.TRUE.equals(expandedColumns.get(keyOf(table, column)));
	}

	public void setExpanded(DrillDownLevel table, Column column, boolean expanded) {
		expandedColumns.put(keyOf(table, column), expanded);
	}

	public void resetExpandEmbeddedFields() {
		expandedColumns.clear();
	}

	public static void registerConverters(XStream xstream) {
		// The alias fixes the XML element name, so the saved name does not depend on the class's
		// package.
		xstream.registerConverter(new DocsTableViewStateAdapter());
		xstream.aliasType("DocsTableViewState", DocsTableViewState.class);
	}

	/**
	 * XML that cannot be read, or is not of this type, gives an empty state rather than an
	 * exception.
	 */
	public static DocsTableViewState fromXml(String xml) {
		try {
			return (DocsTableViewState) XStreamFactory.createXStream().fromXML(xml);
		} catch (Exception e) {
			Logger.debug(e);
			return new DocsTableViewState();
		}
	}
}
