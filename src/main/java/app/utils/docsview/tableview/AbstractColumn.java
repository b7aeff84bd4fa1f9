/*
 * Base for table columns: holds the drill-down level a column belongs to, the column's own path
 * and the document field it shows, and asks that level's settings for the expansion and sort
 * policies. The computed flag, explicit type and default type are set after construction and read
 * through the Column contract.
 */
package app.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.FieldType;

abstract class AbstractColumn implements Column {

  final ViewLevelPath path;

  private ViewLevelPath field;
  boolean computed;
  /**
   * Created empty and handed out as this same list by getValues, so callers fill it in place.
   */
  private final List values;
  private FieldType type;
  private final DrillDownLevel table;
  private FieldType defaultType;

  /**
   * Table, path and field must be non-null; setField can later replace the field without this
   * check.
   */
  public AbstractColumn(DrillDownLevel table, ViewLevelPath path, ViewLevelPath field) {
    this.values = new ArrayList<>();
    this.defaultType = FieldType.STRING;
    Preconditions.checkNotNull(path);
    Preconditions.checkNotNull(field);
    Preconditions.checkNotNull(table);

    this.table = table;
    this.path = path;
    this.field = field;
  }

  @Override
  public DrillDownLevel getTable() {
    return table;
  }

  @Override
  public ViewLevelPath getPath() {
    return path;
  }

  @Override
  public String getName() {
    // Only a field with at least two ancestors gets the suffix; a top-level field or one nested a
    // single level keeps its bare name.
    String name = getField().getName();
    // deeper nested fields also show their full path
    if (getField().hasParent() && getField().getParent().hasParent()) {
      name = name + " (" + getField().relativeName(null) + ")";
    }
    return name;
  }

  public ViewLevelPath getField() {
    return field;
  }

  /**
   * Whether nested columns are built below this one; the table settings' policy decides.
   */
  public boolean isExpandable() {
    return getTable().getSettings().getExpansionPolicy().allowsExpansion(getTable(), this);
  }

  @Override
  public boolean isSortable() {
    return getTable().getSettings().getSortPolicy().isSortable(getTable(), this);
  }

  @Override
  public boolean isComputed() {
    return computed;
  }

  public void setComputed(boolean computed) {
    this.computed = computed;
  }

  public List getValues() {
    return values;
  }

  public void setField(ViewLevelPath field) {
    this.field = field;
  }

  public void setType(FieldType type) {
    this.type = type;
  }

  public Optional<FieldType> getOptionalType() {
    return Optional.ofNullable(type);
  }

  @Override
  public FieldType getDefaultType() {
    // Starts as STRING, and setDefaultType(null) makes this fall back to the Column default.
    return defaultType != null ? defaultType : Column.super.getDefaultType();
  }

  public void setDefaultType(FieldType defaultType) {
    this.defaultType = defaultType;
  }

  @Override
  public String toString() {
    return "{ name='" + getName() + "', path='" + path.relativeName(null) + "'}";
  }
}
