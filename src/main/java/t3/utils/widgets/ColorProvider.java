/*
 * A functional interface that supplies a Color on demand, so a lambda can be used.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Color;

@FunctionalInterface
public interface ColorProvider {
    Color getColor();
}
