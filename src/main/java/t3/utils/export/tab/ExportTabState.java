/*
 * Snapshot of an export tab's state: its unit map, unit number, and open and selected flags. It
 * converts to and from a plain map keyed by the field names, and fromMap reads back exactly the
 * keys toMap writes.
 */
package t3.utils.export.tab;

import java.util.HashMap;
import java.util.Map;

class ExportTabState {
	Map unitMap;
	int unitNumber;
	boolean isUnitOpen;
	boolean isTabSelected;
	
	public ExportTabState(Map unitMap, int unitNumber,
			boolean isUnitOpen, boolean isTabSelected) {
		this.unitMap = unitMap;
		this.unitNumber = unitNumber;
		this.isUnitOpen = isUnitOpen;
		this.isTabSelected = isTabSelected;
	}
	
	public Map toMap() {
		Map map = new HashMap();
		map.put("unitMap", unitMap);
		map.put("unitNumber", unitNumber);
		map.put("isUnitOpen", isUnitOpen);
		map.put("isTabSelected", isTabSelected);
		return map;
	}
	
	public static ExportTabState fromMap(Map map) {
		Map unitMap = (Map)map.get("unitMap");
		// Unboxing throws NullPointerException if this key or either flag key is absent or null; a
		// missing unitMap just yields null.
		int unitNumber = (Integer)map.get("unitNumber");
		boolean isUnitOpen = (Boolean)map.get("isUnitOpen");
		boolean isTabSelected = (Boolean)map.get("isTabSelected");
		return new ExportTabState(unitMap, unitNumber, isUnitOpen, isTabSelected);
	}
}
