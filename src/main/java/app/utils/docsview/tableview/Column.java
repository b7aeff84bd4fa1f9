/*
 * Contract for a table column, with defaults that derive cell text and type from the matching
 * document field and work out the column's common type, id status and editability from the table
 * and its settings.
 */
package app.utils.docsview.tableview;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.util.Iterator;
import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.FieldType;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

public interface Column {

  DrillDownLevel getTable();

  default Optional<DocumentField> getMatchingColumn(TableCell cell) {
    return Optional.empty();
  }

  default String getValueText(TableCell cell) {
    // The default getMatchingColumn is always empty, so a column that does not override it shows
    // an empty string for every cell.
    return this.getMatchingColumn(cell).map(DocumentField::getName).orElse("");
  }

  default Optional<FieldType> getFieldTypeOf(TableCell cell) {
    return this.getMatchingColumn(cell).map(DocumentField::getFieldType);
  }

  String getName();

  default FieldType getMostCommonType() {
    // Counts only in-place-editable types over every mapped cell; the highest count wins, ties
    // fall to the multiset's order, and with nothing counted the default type is returned, e.g.
    // three cells of one type and one of another yield the first type.
    Multiset<FieldType> typeCounter = HashMultiset.<FieldType>create(FieldType.values().length);
    Iterator<TableCell> rows = this.getTable().getMappedColumns().iterator();

    while (rows.hasNext()) {
      TableCell cell = rows.next();
      this.getFieldTypeOf(cell).filter(FieldType::isInPlaceEditable).ifPresent(typeCounter::add);
    }

    return Multisets.copyHighestCountFirst(typeCounter).stream().findFirst().orElse(this.getDefaultType());
  }

  default FieldType getDefaultType() {
    return FieldType.STRING;
  }

  ViewLevelPath getPath();

  ViewLevelPath getParentPath();

  boolean isSortable();

  SortColumn getSortType();

  Optional<ArrayField> getSourceValue(TableCell cell);

  default boolean isDocumentIdColumn() {
    return this.getSortType().isIdColumn() && this.getName().equals("{Document id}");
  }

  default boolean isIdPath() {
    // Only the top-level table's column at path _id qualifies; the same path in a nested level
    // does not.
    return this.getSortType().isIdColumn()
        && !this.getTable().getParent().isPresent()
        && this.getPath().equals(ViewLevelPath.fieldPath("_id", null));
  }

  boolean isComputed();

  default boolean isEditable() {
    // Note that a column counts as editable only when it is not computed and the table is editable.
    return this.isComputed() ? false : this.getTable().isEditable();
  }

  default boolean isReadOnly() {
    return !this.getSortType().isDataColumn()
        || this.getTable().getSettings().isReadOnly()
        || this.isComputed();
  }
}
