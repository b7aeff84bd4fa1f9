/*
 * Builds the column rows shown in the SQL import table from a table's schema. fromSource makes one
 * selected row per column, using its SQL name as the target name and a type resolved by
 * SqlFieldTypes. merge starts from the same rows and overlays saved field descriptors, matched by
 * display name against the column name.
 */
package t3.utils.export.sqlimport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.utils.Predicates2;
import app.veltavio.SqlFieldTypes;
import t3.veltavio.schema.Table2;
import t3.veltavio.settings.AliasedFieldDescriptor;

class SqlColumnEntryList implements ItemListSource {
    private final List entries;

    private SqlColumnEntryList(List entries) {
        this.entries = entries;
    }

    @Override
    public List getItems() {
        // Returns a new list, so callers can filter or reorder it without changing the held list;
        // the rows inside are the same mutable objects.
        return new ArrayList(entries);
    }

    static SqlColumnEntryList merge(Table2 cursorContext, List fields) {
        SqlColumnEntryList entries = SqlColumnEntryList.fromSource(cursorContext);
        Map<String, AliasedFieldDescriptor> map = Predicates2.toMapByKey(fields,
                (Function<AliasedFieldDescriptor, String>) AliasedFieldDescriptor::getDisplayName);
        for (SqlColumnEntry entry : (List<SqlColumnEntry>) entries.entries) {
            AliasedFieldDescriptor field = map.get(entry.getColumnName());
            // A matching saved field restores the type and target name. A column with no match is
            // unchecked: with saved fields for a and b, a schema with a, b and c leaves c
            // unselected.
            if (field != null) {
                entry.setFieldType(field.getType());
                entry.setTargetName(field.getName());
            } else {
                entry.setSelected(false);
            }
        }
        return entries;
    }

    static SqlColumnEntryList fromSource(Table2 cursorContext) {
        Set primaryKeys = new HashSet(cursorContext.getPrimaryKey());
        List list = cursorContext.getColumns().stream().map( f -> new SqlColumnEntry(true,
                primaryKeys.contains(f.getName()),
                f.getName(),
                f.getSqlType(),
                f.getName(),
                SqlFieldTypes.resolveFieldType(f, SqlFieldTypes.fieldTypes))).collect(Collectors.toList());
        return new SqlColumnEntryList(list);
    }
}
