/*
 * Mutable holder of a width and a height as two public int fields.
 */
package t3.utils.gui.dialogs;

public class IntPair {
  public int width, height;
}
