/*
 * Looks up ids recorded by an export for tables, columns and the table entries of each row. Each
 * lookup returns null when its backing collection is null or the key is missing.
 */
package t3.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.TableRef;

public class ExportResults {

	private Map tableIds;
    private Map columnIds;
    private List rowIds;
    
    public ExportResults(Map tableIds, Map columnIds, List rowIds) {
        this.tableIds = tableIds;
        this.columnIds = columnIds;
        this.rowIds = rowIds;
    }
    
    public Long getTableId(TableRef table) {
        if (this.tableIds == null) {
            return null;
        }
        return (Long) this.tableIds.get(table);
    }
    
    public Long getColumnId(ColumnRef column) {
        if (this.columnIds == null) {
            return null;
        }
        return (Long) this.columnIds.get(column);
    }
    
    /**
     * Each list entry maps table to id for one row. For example, with three entries, index 3 or -1
     * gives null instead of an exception.
     */
    public Long getRowId(int index, TableRef table) {
        if (this.rowIds == null) {
            return null;
        }
        if (index < 0) {
            return null;
        }
        if (index >= this.rowIds.size()) {
            return null;
        }
        return (Long) ((Map) this.rowIds.get(index)).get(table);
    }
}
