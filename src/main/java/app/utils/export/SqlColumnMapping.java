/*
 * Maps a document field to a SQL column name and type. The field constructor takes the SQL type
 * recommended for the field's most frequent FieldType, based on the counts in its SchemaCounts
 * component, and falls back to JSON when there are no counts. getWeightedTypes exposes those
 * counts as fractions. toMap and fromMap store the mapping as a name and a type-name string.
 */
package app.utils.export;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import t3.veltavio.tosql.SqlType;
import app.utils.Marker;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.schema.SchemaCounts;

public class SqlColumnMapping implements Marker {
    public String name;
    public SqlType type;

    public SqlColumnMapping(DocumentField docField) {
        Preconditions.checkNotNull(docField);

        // A null field name becomes an empty string.
        this.name = Strings.nullToEmpty(docField.getName());

        Optional<SqlType> mostFrequentSqlType = getMostFrequentType(docField)
                .map(e -> SqlType.getRecommendedSqlTypeForFieldType(e.getKey()));

        // JSON is used when the field has no SchemaCounts component or its count map is empty.
        this.type = mostFrequentSqlType.orElse(SqlType.JSON);
    }

    public SqlColumnMapping(String name, SqlType type) {
        this.name = name;
        this.type = type;
    }

    public SqlColumnMapping() { }

    /**
     * Example: counts of 3 and 1 for two types give 0.75 and 0.25, highest first. Without counts
     * the list is empty, so the zero sum is never divided by.
     */
    public static List<Map.Entry<FieldType, Double>> getWeightedTypes(DocumentField docField) {
        List<Map.Entry<FieldType, Long>> sorted = getPrioritizedTypes(docField);
        long sum = sorted.stream().mapToLong(Map.Entry::getValue).sum();
        return sorted.stream()
                .map(e -> new AbstractMap.SimpleEntry<>(e.getKey(),
                        (double)e.getValue()/(double)sum))
                .collect(Collectors.toList());
    }

    private static List<Map.Entry<FieldType, Long>> getPrioritizedTypes(DocumentField docField) {
        // The counts are sorted by value, highest first, so the first entry is the most frequent
        // type.
        Optional<List<Map.Entry<FieldType, Long>>> sortedTypeCounts = docField.getComponent(SchemaCounts.class)
                .map(schemaCounts -> ((Map<FieldType, Long>) ((SchemaCounts) schemaCounts)
                        .valueCounts)
                        .entrySet().stream()
                        .sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
                        .collect(Collectors.toList()));
        return sortedTypeCounts.orElseGet(ArrayList::new);
    }

    private static Optional<Map.Entry<FieldType, Long>> getMostFrequentType(DocumentField docField) {
        return getPrioritizedTypes(docField).stream().findFirst();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlColumnMapping that = (SqlColumnMapping) o;
        return Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    public Map<String, Object> toMap() {
        final Map<String, Object> mappingMap = new HashMap<>();
        mappingMap.put("name", name);
        mappingMap.put("type", type.name());
        return mappingMap;
    }

    /**
     * Reverses toMap; the type string is turned back into a constant with SqlType.valueOf.
     */
    public static SqlColumnMapping fromMap(Map<String, Object> mappingMap) {
        String name = (String) mappingMap.get("name");
        SqlType type = SqlType.valueOf((String) mappingMap.get("type"));
        return new SqlColumnMapping(name, type);
    }
}
