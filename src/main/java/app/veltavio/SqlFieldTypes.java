/*
 * Maps SQL column metadata onto document field types and wraps VeltaVioEditor calls that read
 * table metadata, all rows of a query, or only its columns. Two read-only lists are built once at
 * class load: every supported field type, and a basic subset without ARRAY, OBJECT and NULL. Both
 * are sorted by description with UNDEFINED placed first. resolveFieldType maps a column's
 * ValueKind to a field type and falls back to UNDEFINED when the column is null or the type is
 * absent from the filter list the caller supplies, such as one of those two lists.
 */
package app.veltavio;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.ResultCursor;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.jdbc.SqlTable;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.ValueKind;
import app.utils.document.FieldType;

public class SqlFieldTypes {

    public static final List fieldTypes;
    public static final List basicFieldTypes;

    static {
        List all = Lists.newArrayList(
                FieldType.STRING,
                FieldType.NUMBER,
                FieldType.NUMBER_INT,
                FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL,
                FieldType.BOOLEAN,
                FieldType.DATE,
                FieldType.BINARY,
                FieldType.REGEX,
                FieldType.OBJECT_ID,
                FieldType.ARRAY,
                FieldType.OBJECT,
                FieldType.NULL);

        List basic = Lists.newArrayList(
                FieldType.STRING,
                FieldType.NUMBER,
                FieldType.NUMBER_INT,
                FieldType.NUMBER_LONG,
                FieldType.NUMBER_DECIMAL,
                FieldType.BOOLEAN,
                FieldType.DATE,
                FieldType.BINARY,
                FieldType.REGEX,
                FieldType.OBJECT_ID);

        // Sorting runs before UNDEFINED is inserted, so its own description never moves it off
        // index 0.
        all.sort(Comparator.comparing(FieldType::getDescription));
        basic.sort(Comparator.comparing(FieldType::getDescription));

        // UNDEFINED always comes first, ahead of the sorted types
        all.add(0, FieldType.UNDEFINED);
        basic.add(0, FieldType.UNDEFINED);

        // Unmodifiable views, so callers that try to add or remove entries get
        // UnsupportedOperationException.
        fieldTypes = Collections.unmodifiableList(all);
        basicFieldTypes = Collections.unmodifiableList(basic);
    }

    /**
     * The source's column value is passed as the table-kind argument.
     */
    public static SqlTable readTableMetadata(VeltaVioEditor query, SqlSource source) throws SqlException {
        return readSingleTableMetadata(query, source.getSchema(), source.getTable(), source.getColumn());
    }

    public static SqlTable readSingleTableMetadata(VeltaVioEditor query, String schemaName, String tableName, String tableKind)
            throws SqlException {
        List<SqlTable> tables = query.getTables(schemaName, tableName, tableKind, null);
        // Zero matches and several matches both fail; e.g. schema "sales", table "orders" and no
        // kind, matching two tables, reports "sales.orders" and lists both matches by their dotted
        // names.
        if (tables.size() != 1) {
            String expectedName = joinNameParts(schemaName, tableName, tableKind);
            List actualNames = tables.stream()
                    .map(t -> joinNameParts(t.getSchemaName(), t.getName(), t.getType()))
                    .collect(Collectors.toList());
            throw new SqlException("Error when trying to read metadata for table "
                    + expectedName + ". Expected one result but got "
                    + tables.size() + "." +
                    (tables.size() > 0
                            ? " The results are: " + StringUtils.join(actualNames, ", ") + "."
                            : ""));
        }
        return tables.get(0);
    }

    public static List readTableEntries(VeltaVioEditor query, String q) {
        // The cursor is closed once readAll returns, so by then every row is held in memory.
        try (ResultCursor c = query.executeQuery(q)) {
            return c.readAll();
        }
    }

    /**
     * The columns a query returns, read from its result without fetching rows.
     */
    public static List<SqlColumn> readQueryColumns(VeltaVioEditor query, String q) {
        try (ResultCursor c = query.executeQuery(q)) {
            return c.getColumns();
        }
    }

    /**
     * filter is consulted only for a non-null column; e.g. an INT64 column gives NUMBER_LONG with
     * basicFieldTypes but UNDEFINED with a filter that lacks it.
     */
    public static FieldType resolveFieldType(SqlColumn col, List filter) {
        FieldType fieldType;
        if (col == null) {
            fieldType = FieldType.UNDEFINED;
        } else {
            fieldType = toFieldType(col);
            if (!filter.contains(fieldType)) {
                fieldType = FieldType.UNDEFINED;
            }
        }
        return fieldType;
    }

    private static FieldType toFieldType(SqlColumn col) {
        ValueKind kind = col.getKind();
        switch (kind) {
            case STRING:
                return FieldType.STRING;
            case BYTES:
                return FieldType.BINARY;
            case TIMESTAMP:
                return FieldType.DATE;
            case BOOL:
                return FieldType.BOOLEAN;
            case JSON:
                // JSON has no field type of its own and resolves to UNDEFINED, which both prebuilt
                // lists contain.
                return FieldType.UNDEFINED;
            case DOUBLE:
                return FieldType.NUMBER;
            case INT32:
                return FieldType.NUMBER_INT;
            case INT64:
                return FieldType.NUMBER_LONG;
            case DECIMAL:
                return FieldType.NUMBER_DECIMAL;
            default:
                // An unknown kind is logged and treated as STRING rather than failing.
                Logger.error("Unhandled target type: " + kind);
                return FieldType.STRING;
        }
    }

    /**
     * Nulls are skipped: ("db", null) gives "db", ("db", "users") gives "db.users", and two nulls
     * give null.
     */
    public static String joinQualifiedName(String database, String collection) {
        if (database == null && collection == null) {
            return null;
        }
        if (collection == null) {
            return database;
        }
        if (database == null) {
            return collection;
        }
        return database + "." + collection;
    }

    private static String joinNameParts(String first, String second, String third) {
        // Unlike joinQualifiedName, three nulls yield an empty string rather than null.
        return Lists.newArrayList(first, second, third)
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.joining("."));
    }
}
