/*
 * Gives each SortOrder ordinal a fixed case number: Natural 1, Ascending 2, Descending 3. Each
 * assignment is guarded on its own, so a constant missing at runtime leaves its slot at 0 without
 * affecting the others.
 */
package app.task2;

import app.utils.docsview.tableview.SortOrder;

class TableSortOrderSwitchMap {

   // case index of each sort order constant
   static final int[] $SwitchMap$t3$utils$docsview$tableview$SortOrder = new int[SortOrder.values().length];

   static {
      try {
         $SwitchMap$t3$utils$docsview$tableview$SortOrder[SortOrder.Natural.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$t3$utils$docsview$tableview$SortOrder[SortOrder.Ascending.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         $SwitchMap$t3$utils$docsview$tableview$SortOrder[SortOrder.Descending.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
