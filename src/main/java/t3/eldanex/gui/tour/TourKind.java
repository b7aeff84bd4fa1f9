/*
 * Tour identifiers; the tours shown return INTELLISHELL and SQL.
 */
package t3.eldanex.gui.tour;

public enum TourKind {
  COLLECTION,
  INTELLISHELL,
  SQL,
  AGGREGATION
}
