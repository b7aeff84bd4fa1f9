/*
 * Placement passed to the step window and overlay; NONE means no arrow.
 */
package t3.eldanex.gui.tour;

public enum ArrowPosition {
  NONE,
  TOP,
  TOP_RIGHT,
  BOTTOM,
  BOTTOM_RIGHT
}
