/*
 * Names a transfer between a source and a target, each given as a database and collection name.
 * Construction replaces every null with an empty string, so the getters and toMap never yield
 * null. fromMap restores an instance from the same four keys that toMap writes.
 */
package t3.utils.export.formatoptions;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

public class SourceTargetDescriptor {
    private String sourceCollection;
    private String targetCollection;
    private String sourceDatabase;
    private String targetDatabase;

    public SourceTargetDescriptor(String sourceDatabase, String sourceCollection, String targetDatabase, String targetCollection) {
        this.sourceCollection = Strings.nullToEmpty(sourceCollection);
        this.targetCollection = Strings.nullToEmpty(targetCollection);
        this.sourceDatabase = Strings.nullToEmpty(sourceDatabase);
        this.targetDatabase = Strings.nullToEmpty(targetDatabase);
    }

    public String getSourceCollection() {
        return sourceCollection;
    }

    public String getTargetCollection() {
        return targetCollection;
    }

    public String getSourceDatabase() {
        return sourceDatabase;
    }

    public String getTargetDatabase() {
        return targetDatabase;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("sourceDatabase", sourceDatabase);
        map.put("sourceCollection", sourceCollection);
        map.put("targetDatabase", targetDatabase);
        map.put("targetCollection", targetCollection);
        return map;
    }

    /**
     * Missing keys become empty strings, so an empty map gives four empty names.
     */
    public static SourceTargetDescriptor fromMap(Map<String, String> map) {
        return new SourceTargetDescriptor(
                Strings.nullToEmpty(map.get("sourceDatabase")),
                Strings.nullToEmpty(map.get("sourceCollection"))
                , Strings.nullToEmpty(map.get("targetDatabase")),
                Strings.nullToEmpty(map.get("targetCollection"))
        );
    }

    /**
     * Joins with a dot even when a part is empty, so database "db" with an empty collection gives
     * "db.".
     */
    public String getSourceNamespace() {
        return sourceDatabase + "." + sourceCollection;
    }

    /**
     * Example: source db1.users and target db2.people render as "db1.users→db2.people".
     */
    @Override
    public String toString() {
        return sourceDatabase + "." + sourceCollection + "→" +
                targetDatabase + "." + targetCollection;
    }
}
