/*
 * Value holder for a unit's map, number, open flag and tab-selection flag. toMap and fromMap
 * convert it to and from a plain map under fixed string keys.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the state of a unit and converts it to and from a map
 */
class UnitState {
    Map unitMap;
    int unitNumber;
    boolean unitOpen;
    boolean tabSelected;

    public UnitState(Map unitMap, int unitNumber, boolean unitOpen, boolean tabSelected) {
        this.unitMap = unitMap;
        this.unitNumber = unitNumber;
        this.unitOpen = unitOpen;
        this.tabSelected = tabSelected;
    }

    public Map toMap() {
        Map result = new HashMap<>();
        result.put("unitMap", unitMap);
        result.put("unitNumber", unitNumber);
        // The keys differ from the field names: unitOpen is stored as "isUnitOpen" and tabSelected
        // as "isTabSelected". fromMap must read exactly these keys.
        result.put("isUnitOpen", unitOpen);
        result.put("isTabSelected", tabSelected);
        return result;
    }

    public static UnitState fromMap(Map src) {
        Map unitMap = ((Map) src.get("unitMap"));
        // Each value is cast back to its type. unitNumber must be an Integer and the two flags
        // Booleans. A missing entry gives null, and unboxing it throws NullPointerException.
        int unitNumber = (int) src.get("unitNumber");
        boolean bUnitOpen = (boolean) src.get("isUnitOpen");
        boolean bTabSelected = (boolean) src.get("isTabSelected");

        return new UnitState(unitMap, unitNumber, bUnitOpen, bTabSelected);
    }

}
