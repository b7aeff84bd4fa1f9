/*
 * Turns one SQL result row into a document. Each requested field is found by its display name
 * among the row's columns and converted to the field's type. The collected fields are then
 * assembled by FieldNestingBuilder. Null column values and failed conversions go to the handlers
 * in ValueDefaults. Any field whose column is absent makes the whole row fail, but only after
 * every field has been checked.
 */
package app.veltavio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.veltavio.schema.ColumnValue;
import t3.veltavio.schema.Row;
import t3.veltavio.settings.AliasedFieldDescriptor;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldNestingBuilder;
import app.utils.document.FieldType;
import t3.utils.export.ui.ExportLoadException;
import t3.utils.export.ui.ExportParseException;
import t3.utils.export.ui.ExportValueException;

public final class RowConverter {
  final t3.veltavio.jdbc.ValueConverter source;

  public RowConverter(t3.veltavio.jdbc.ValueConverter source) {
    this.source = source;
  }

  public DocumentField2 convertRows(Row row, ValueDefaults defaults, List<AliasedFieldDescriptor> aFields) throws ExportLoadException, ExportParseException, ExportValueException {
    try {
      Map<String, Integer> colIndexes = new HashMap<>();
      final ColumnValue[] rowValues = row.getValues();
      //collect column names
      for (int i = 0; i < rowValues.length; i++) {
        // If two columns share a name, the later index wins.
        colIndexes.put(row.getColumnName(i), i);
      }
      List<DocumentField> fields = new ArrayList<>(rowValues.length);
      List<String> unavailableColumns = new ArrayList<>();
      //loop through fields to retrieve instead of column as column may not exist in record.
      for (final AliasedFieldDescriptor fd : aFields) {
        //a field without a corresponding column fails the entire operation
        if (!colIndexes.containsKey(fd.getDisplayName())) {
          // Missing names are gathered so that a single error lists them all, for example "The
          // following columns are unavailable: a, b".
          unavailableColumns.add(fd.getDisplayName());
          continue;
        }
        int idx = colIndexes.get(fd.getDisplayName());
        ColumnValue columnValue = rowValues[idx];
        //skip missing column values
        if (rowValues[idx] == null)
          continue;
        String columnName = row.getColumnName(idx);
        // A column flagged as SQL null goes to the null-value handler, which receives fields::add
        // so it can contribute fields.
        if (rowValues[idx].isNullFlag()) {
          defaults.getNullValue().process(fd, fields::add);
          continue;
        }
        try {
          // The converter is chosen by the field's target type, not by the column's type.
          final Object value = convertField(columnValue, fd.getType());
          fields.add(new DocumentField(fd.getName(), fd.getType(), value));
        } catch (Exception err) {
          // A failed conversion goes to the default-value handler, with the column name and the
          // error, instead of stopping the row.
          defaults.getDefaultValue().handleBadField(fields::add, fd, columnName, err);
        }
      }
      if (!unavailableColumns.isEmpty())
        throw new RuntimeException("The following columns are unavailable: " + String.join(", ", unavailableColumns));
      // The collected fields are assembled into the result by FieldNestingBuilder, using the same
      // defaults.
      return new FieldNestingBuilder(defaults).toDocument(fields);
    }
    catch (Exception e) {
      // Every failure, including the missing-column error, is logged as a warning and rethrown
      // unchanged.
      Logger.warn(e);
      throw e;
    }
  }

  private Object convertField(ColumnValue source, FieldType targetType) {
    // The column value's kind dispatches to the matching method of a SqlValueAdapter that wraps
    // the target converter.
    ValueConverter converter = ValueConverter.forType(targetType);
    return source.getKind().visit(new SqlValueAdapter(this, converter, source));
  }
}
