/*
 * Holds one index's display data for the index tree, namely name, type, keys, size, usage text and
 * status, together with the definition it was built from. populateChildren turns each key field of
 * that definition into a child tree node. toMap and fromMap carry only the name and the
 * definition, so the other display fields are not kept across a round trip.
 */
package app.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.document.DocumentField;
import app.utils.TextUtils2;

public class IndexInfo {
    private String name;
    private String type;
    /**
     * Raw list whose elements are joined by getKeysAsString, so each element's toString decides
     * the displayed text.
     */
    private List keys = new ArrayList();
    private Number size;
    private String accessInfo;
    private String status;
    private String details;
    /**
     * Starts as an empty definition instead of null, so getLastEvent and toMap work before any
     * setter runs.
     */
    private IndexDefinition lastEvent = new IndexDefinition();
    private List children = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List getKeys() {
        return keys;
    }

    public void setKeys(List keys) {
        this.keys = keys;
    }

    public Number getSize() {
        return size;
    }

    public void setSize(Number size) {
        this.size = size;
    }

    public String getAccessInfo() {
        return accessInfo;
    }

    public void setAccessInfo(String accessInfo) {
        this.accessInfo = accessInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * Joins keys with a comma and a space, so keys a and b give 'a, b'; the comparator sorts the
     * keys column by this text.
     */
    public String getKeysAsString() {
    	return StringUtils.join(keys, ", ");
    }

    public IndexDefinition getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(IndexDefinition lastEvent) {
        this.lastEvent = lastEvent;
    }

    public String getSizeAsString() {
        return TextUtils2.formatBytes(size);
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public List getChildren() {
        return children;
    }
    
    /**
     * Children are appended rather than replaced, so each call adds another row for every key
     * field of the definition.
     */
    public void populateChildren() {
        if (null != lastEvent && null != lastEvent.getKeys()) {
            List<DocumentField> keyElements = (List<DocumentField>) lastEvent.getKeys().getFields();
            for (DocumentField key : keyElements) {
                // A key field named a with value 1 becomes the row text '{ a: 1 }'.
                children.add(new IndexTreeNode(this, "{ " 
                        + key.getName() + ": " 
                        + key.getValue() + " }"));
            }
        }
    }
    
    public Map toMap() {
        Map map = new HashMap();
        // The map's name comes from the definition, not from this object's own name field.
        map.put("name", lastEvent.getName());
        map.put("indexInfo", lastEvent.toMap());
        return map;
    }
    
    public static IndexInfo fromMap(Map map) {
        IndexInfo info = new IndexInfo();
        // The restored object takes its name from the map; its keys, size, status and other
        // display fields stay at their defaults.
        info.setName((String) map.get("name"));
        info.setLastEvent(IndexDefinition.fromMap((Map) map.get("indexInfo")));
        return info;
    }
}
