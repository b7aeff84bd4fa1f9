/*
 * Bundles a table's view settings: sort column, key and order, view state, read-only and
 * hidden-column flags, selection, custom columns, preferred order and id field. Each with* method
 * copies all fields into a new instance and changes one or a few, leaving the instance it is
 * called on as it was; setRowOrdering and the set from getSelected change an instance in place
 * instead. The expansion and sort policies are static lambdas shared by every instance.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import app.utils.docsview.DocsTableViewState;

public class TableViewSettings {

  /**
   * These three defaults are the same values withDefaultSort sets.
   */
  private SortColumn sortColumn = SortColumn.Data;
  private String sortKey = null;
  private SortOrder sortOrder = SortOrder.Natural;
  /**
   * Each new instance starts with its own state, but copies share the state object by reference.
   */
  private DocsTableViewState state = new DocsTableViewState();
  private boolean readOnly = false;
  private boolean includeHidden = false;
  private ImmutableSet hiddenColumns = ImmutableSet.of();
  /**
   * Insertion-ordered; every copy gets its own set, so changing one selection never touches
   * another instance's.
   */
  private final Set selected = new LinkedHashSet<>();
  /**
   * Null until setRowOrdering; getRowOrdering wraps it in an Optional.
   */
  private DataSourceSelection rowOrdering = null;
  private boolean idColumnHidden = false;
  private ImmutableList customColumns = ImmutableList.of();
  private ImmutableList<String> preferredOrder = ImmutableList.of();
  /**
   * The field each document is identified by; its column is the table's id column.
   */
  private String idFieldName = "_id";
  /**
   * False hides the columns the table adds itself, such as the "{Document id}" column of a nested
   * table.
   */
  private boolean systemFieldsShown = true;

  /**
   * Embedded fields of a column are shown as nested columns when the view state has the column
   * expanded.
   */
  private static final ExpansionPolicy EXPANSION_POLICY = (table, column) -> table.getSettings().getState().isExpanded(table, column);

  /**
   * Data and array-value columns can be sorted; index, id and computed columns cannot.
   */
  private static final SortPolicy SORT_POLICY = (table, column) -> !column.isComputed()
      && (column.getSortType().isDataColumn() || column.getSortType().isArrayValueColumn());

  public SortColumn getSortColumn() {
    return this.sortColumn;
  }

  public String getSortKey() {
    return this.sortKey;
  }

  public SortOrder getSortOrder() {
    return this.sortOrder;
  }

  public DocsTableViewState getState() {
    return this.state;
  }

  public boolean isReadOnly() {
    return this.readOnly;
  }

  public boolean isIncludeHidden() {
    return this.includeHidden;
  }

  public ImmutableSet getHiddenColumns() {
    return this.hiddenColumns;
  }

  /**
   * ImmutableSet.copyOf drops duplicates and rejects null elements.
   */
  public TableViewSettings withHiddenColumns(Collection hiddenColumns) {
    TableViewSettings result = this.copy();
    result.hiddenColumns = ImmutableSet.copyOf(hiddenColumns);
    return result;
  }

  /**
   * Sets all three together; ColumnSorter reads sortKey only when sortColumn is Data.
   */
  public TableViewSettings withSort(SortColumn sortColumn, String sortKey, SortOrder sortOrder) {
    TableViewSettings result = this.copy();
    result.sortColumn = sortColumn;
    result.sortKey = sortKey;
    result.sortOrder = sortOrder;
    return result;
  }

  /**
   * Every field must be listed here; a field left out would fall back to its default in each with*
   * result.
   */
  private TableViewSettings copy() {
    TableViewSettings result = new TableViewSettings();
    result.sortColumn = this.sortColumn;
    result.sortOrder = this.sortOrder;
    result.sortKey = this.sortKey;
    result.rowOrdering = this.rowOrdering;
    // Shared, not copied, so any change made to that object is seen by both instances.
    result.state = this.state;
    result.readOnly = this.readOnly;
    result.hiddenColumns = this.hiddenColumns;
    result.includeHidden = this.includeHidden;
    result.idColumnHidden = this.idColumnHidden;
    result.customColumns = this.customColumns;
    result.preferredOrder = this.preferredOrder;
    result.idFieldName = this.idFieldName;
    result.systemFieldsShown = this.systemFieldsShown;
    // The new instance gets a separate set holding the same elements.
    result.selected.clear();
    result.selected.addAll(this.selected);
    return result;
  }

  public TableViewSettings withIncludeHidden(boolean includeHidden) {
    TableViewSettings result = this.copy();
    result.includeHidden = includeHidden;
    return result;
  }

  public TableViewSettings withState(DocsTableViewState state) {
    TableViewSettings result = this.copy();
    result.state = state;
    return result;
  }

  public TableViewSettings withReadOnly(boolean readOnly) {
    TableViewSettings result = this.copy();
    result.readOnly = readOnly;
    return result;
  }

  /**
   * Replaces rather than merges: the copied selection is cleared before the given one is added.
   */
  public TableViewSettings withSelected(Set selection) {
    TableViewSettings result = this.copy();
    result.selected.clear();
    result.selected.addAll(selection);
    return result;
  }

  public TableViewSettings withDefaultSort() {
    return this.withSort(SortColumn.Data, null, SortOrder.Natural);
  }

  /**
   * Gives an empty selection while keeping every other setting.
   */
  public TableViewSettings withoutSelection() {
    return this.withSelected(Sets.newHashSet());
  }

  /**
   * Returns the live set, so adding to it changes this instance without a copy.
   */
  public Set getSelected() {
    return this.selected;
  }

  public Optional<DataSourceSelection> getRowOrdering() {
    return Optional.ofNullable(this.rowOrdering);
  }

  /**
   * Changes this instance in place, unlike the with* methods; copies made earlier keep the old
   * value.
   */
  public void setRowOrdering(DataSourceSelection rowSourceSelection) {
    this.rowOrdering = rowSourceSelection;
  }

  public boolean isIdColumnHidden() {
    return this.idColumnHidden;
  }

  /**
   * The columns the user added by name, shown even where no document has the field.
   */
  public ImmutableList<ColumnDescriptor> getCustomColumns() {
    return this.customColumns;
  }

  /**
   * ImmutableList.copyOf keeps the given order and rejects null elements.
   */
  public TableViewSettings withCustomColumns(Collection<ColumnDescriptor> customColumns) {
    TableViewSettings result = this.copy();
    result.customColumns = ImmutableList.copyOf(customColumns);
    return result;
  }

  /**
   * The paths of the columns that go before the others, such as the fields a query projects.
   */
  public ImmutableList<String> getPreferredOrder() {
    return this.preferredOrder;
  }

  public TableViewSettings withPreferredOrder(Collection<String> preferredOrder) {
    TableViewSettings result = this.copy();
    result.preferredOrder = ImmutableList.copyOf(preferredOrder);
    return result;
  }

  public String getIdFieldName() {
    return this.idFieldName;
  }

  public TableViewSettings withIdFieldName(String idFieldName) {
    TableViewSettings result = this.copy();
    result.idFieldName = idFieldName;
    return result;
  }

  public boolean isSystemFieldsShown() {
    return this.systemFieldsShown;
  }

  public TableViewSettings withSystemFieldsShown(boolean systemFieldsShown) {
    TableViewSettings result = this.copy();
    result.systemFieldsShown = systemFieldsShown;
    return result;
  }

  /**
   * Both policy getters return the same static lambda for every instance, whatever its fields.
   */
  public ExpansionPolicy getExpansionPolicy() {
    return EXPANSION_POLICY;
  }

  public SortPolicy getSortPolicy() {
    return SORT_POLICY;
  }
}
