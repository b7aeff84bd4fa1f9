/*
 * Holds one unit tab's map, number and open/selected flags, and converts them to and from a plain
 * map under fixed keys.
 */
package t3.eldanex.gui.intellishell.tab;

import java.util.HashMap;
import java.util.Map;

class UnitState {
  Map unitMap;
  int unitNumber;
  boolean unitOpen;
  boolean tabSelected;

  public UnitState(Map unitMap, int unitNumber, boolean unitOpen,
      boolean tabSelected) {
    this.unitMap = unitMap;
    this.unitNumber = unitNumber;
    this.unitOpen = unitOpen;
    this.tabSelected = tabSelected;
  }

  public Map toMap() {
    Map map = new HashMap();
    map.put("unitMap", this.unitMap);
    map.put("unitNumber", this.unitNumber);
    map.put("isUnitOpen", this.unitOpen);
    map.put("isTabSelected", this.tabSelected);
    return map;
  }

  /**
   * Expects all four keys written by toMap; a missing number or flag makes unboxing throw
   * NullPointerException, while a missing unitMap yields null.
   */
  public static UnitState fromMap(Map map) {
    Map umap = (Map)map.get("unitMap");
    int i = (Integer)map.get("unitNumber");
    boolean u = (Boolean)map.get("isUnitOpen");
    boolean t = (Boolean)map.get("isTabSelected");
    return new UnitState(umap, i, u, t);
  }
}
