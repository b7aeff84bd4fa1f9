/*
 * Declares a functional interface, so a lambda or method reference can give an SWT Color.
 */
package app.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * Supplies a color.
 */
@FunctionalInterface
public interface ColorProvider {
  /**
   * This is the only abstract method, and the one a lambda implements.
   */
  Color getColor();
}
