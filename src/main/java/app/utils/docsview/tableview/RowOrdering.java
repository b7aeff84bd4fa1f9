/*
 * Keeps a table's rows as a fixed original list and a replaceable display order, plus a
 * DataSourceSelection whose row indices are translated between the two. setDisplayOrder marks the
 * index map stale, and toRowOrdering and applyRowOrdering rebuild it lazily before converting
 * indices one way or the other. The filtered list holds the columns the sorter searches.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RowOrdering {

  private final ImmutableList originalRows;
  private ArrayList<Column> filteredRows;
  private DataSourceSelection rowOrdering;
  private ArrayList displayOrder;
  private BiMap<Integer, Integer> originalToIndex;
  private BiMap indexToOriginal;
  private boolean dirty;
  private DrillDownLevel table;

  public RowOrdering(DrillDownLevel table, Collection originalRows, DataSourceSelection rowOrdering) {
    this.filteredRows = new ArrayList<>();
    this.displayOrder = new ArrayList();
    this.originalToIndex = HashBiMap.create();
    this.indexToOriginal = HashBiMap.create();
    this.dirty = true;
    Preconditions.checkNotNull(table);
    Preconditions.checkNotNull(originalRows);
    Preconditions.checkNotNull(rowOrdering);
    this.table = table;
    this.rowOrdering = rowOrdering;
    // ImmutableList.copyOf rejects null rows and detaches this list from later changes to the
    // passed collection.
    this.originalRows = ImmutableList.copyOf(originalRows);
    this.displayOrder = new ArrayList(originalRows);
  }

  public ArrayList<Column> getFilteredRows() {
    return this.filteredRows;
  }

  // maps each original row index to its position in the display order
  private void rebuildIndexMaps() {
    if (!this.dirty) {
      return;
    }

    // Rows are matched by equals; if a row occurs twice among the originals, the later index wins.
    Map<Object, Integer> members = new HashMap<>();
    for (int i = 0; i < this.originalRows.size(); ++i) {
      members.put(this.originalRows.get(i), i);
    }

    this.originalToIndex.clear();
    for (int i = 0; i < this.displayOrder.size(); ++i) {
      // E.g. originals [A, B, C] and display [C, A, B] give 2→0, 0→1, 1→2; a display row absent
      // from the originals is keyed -1.
      this.originalToIndex.put(members.getOrDefault(this.displayOrder.get(i), -1), i);
    }

    this.dirty = false;
  }

  public DataSourceSelection toRowOrdering() {
    this.rebuildIndexMaps();
    // Original index to display position: with the map above, selected index 2 becomes 0, and an
    // unmapped index becomes -1.
    return this.rowOrdering.withRowIndices(
        this.rowOrdering.getRowIndices().stream()
            .map(index -> this.originalToIndex.getOrDefault(index, -1))
            .collect(Collectors.toList()));
  }

  /**
   * Wraps the current list; setDisplayOrder swaps in a new list, so a view taken earlier keeps
   * showing the old order.
   */
  public List<TableCell> getDisplayOrder() {
    return Collections.unmodifiableList(this.displayOrder);
  }

  public void setFilteredRows(Collection filteredRows) {
    this.filteredRows.clear();
    this.filteredRows.addAll(filteredRows);
  }

  public void setRowOrdering(DataSourceSelection rowOrdering) {
    Preconditions.checkNotNull(rowOrdering);
    this.rowOrdering = rowOrdering;
  }

  public void applyRowOrdering(DataSourceSelection rowOrdering) {
    this.rebuildIndexMaps();
    // The inverse goes from display position back to original index, so 0 becomes 2 in the example
    // above.
    BiMap<Integer, Integer> indexToIndex = this.originalToIndex.inverse();
    this.rowOrdering =
        rowOrdering.withRowIndices(
            rowOrdering.getRowIndices().stream()
                .map(index -> indexToIndex.getOrDefault(index, -1))
                .collect(Collectors.toList()));
  }

  public void setDisplayOrder(List displayOrder) {
    this.displayOrder = new ArrayList(displayOrder);
    this.dirty = true;
  }

  public DataSourceSelection getRowOrdering() {
    return this.rowOrdering;
  }

  public DrillDownLevel getTable() {
    return this.table;
  }

  public ImmutableList<TableCell> getOriginalRows() {
    return this.originalRows;
  }
}
