/*
 * Keeps one default ExportObjectRef per SqlType plus a list of custom ones for one SQL format, and
 * converts all of it to and from plain maps. The first constructor builds fresh defaults. fromMap
 * rebuilds a registry through the second constructor from data shaped like the output of toMap.
 */
package t3.utils.sqlexport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;

public class SqlTypeRegistry {
    private final SqlFormat sqlFormat;
    private final Map<SqlType, ExportObjectRef> defaultObjects;
    private final List<ExportObjectRef> customObjects;
    
    public SqlTypeRegistry(SqlFormat sqlFormat) {
        this.sqlFormat = sqlFormat;
        this.customObjects = new ArrayList();
        this.defaultObjects = new HashMap();
        SqlType[] types = SqlType.values();
        int count = types.length;
        for (int i = 0; i < count; ++i) {
            SqlType type = types[i];
            // A random UUID is drawn for each type, so defaults built on separate runs carry
            // different ids; fromMap keeps the stored ids instead.
            ExportObjectRef ref = new ExportObjectRef(new ColumnInfo(type), UUID.randomUUID(), true);
            this.defaultObjects.put(type, ref);
        }

    }

    /**
     * Stores the given map and list by reference, without copying them.
     */
    public SqlTypeRegistry(SqlFormat sqlFormat, Map defaultObjects, List customObjects)
    {
        this.sqlFormat = sqlFormat;
        this.defaultObjects = defaultObjects;
        this.customObjects = customObjects;
    }
    
    public SqlFormat getSqlFormat() {
        return this.sqlFormat;
    }
    
    public ExportObjectRef getDefaultObject(SqlType type) {
        return this.defaultObjects.get(type);
    }
    
    /**
     * Returns a new list on each call, ordered as the HashMap iterates.
     */
    public List getDefaultObjects() {
        return new ArrayList(this.defaultObjects.values());
    }
    
    /**
     * Returns the live list, so changes made through it alter this registry.
     */
    public List getCustomObjects() {
        return this.customObjects;
    }
    
    public List getAllObjects() {
        ArrayList copy = new ArrayList(this.defaultObjects.values());
        copy.addAll(this.customObjects);
        return copy;
    }
    
    
    public void addCustomObject(ExportObjectRef entry) {
        this.customObjects.add(entry);
    }
    
    public void removeCustomObject(ExportObjectRef entry) {
        this.customObjects.remove(entry);
    }
    
    public Map toMap() {
        Map result = new HashMap();
        result.put("sqlFormat", this.sqlFormat.name());
        // Types and objects come from the same unmodified HashMap, whose keySet and values iterate
        // in matching order, so entry i of each list belongs together.
        result.put("defaultTypes", this.defaultObjects.keySet().stream().map((type) -> {
            return type.name();
        }).collect(Collectors.toList()));
        result.put("defaultObjects", this.defaultObjects.values().stream().map(ExportObjectRef::toMap).collect(Collectors.toList()));
        result.put("customObjects", this.customObjects.stream().map(ExportObjectRef::toMap).collect(Collectors.toList()));
        return result;
    }
    
    public static SqlTypeRegistry fromMap(Map data) {
        SqlFormat api = SqlFormat.fromString((String) data.get("sqlFormat"));
        List typeNames = (List) ((List<String>) data.get("defaultTypes")).stream().map(SqlType::valueOf).collect(Collectors.toList());
        List defaultObjects = (List) ((List<Map>) data.get("defaultObjects")).stream().map(ExportObjectRef::fromMap).collect(Collectors.toList());
        // Default objects are stored in the same order as their types
        Map defaultMap = new HashMap();
        // Pairs the lists by position. Example: defaultTypes [T1, T2] and defaultObjects [o1, o2]
        // give T1 to o1 and T2 to o2; fewer objects than types makes get throw.
        int idx = 0;
        for (SqlType type : (List<SqlType>) typeNames) {
            defaultMap.put(type, defaultObjects.get(idx));
            ++idx;
        }
        List customObjects = (List) ((List<Map>) data.get("customObjects")).stream().map(ExportObjectRef::fromMap).collect(Collectors.toList());
        return new SqlTypeRegistry(api, defaultMap, customObjects);
    }
}
