/*
 * Supplies the per-row text of a table cell; image, colours, font and tooltip default to null so
 * implementors override only what they need.
 */
package t3.utils.columns;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public interface CellLabeler {
	String getText(Object item);

	default Image getImage(Object item) {
		return null;
	}

	default Color getBackground(Object item) {
		return null;
	}

	default Color getForeground(Object item) {
		return null;
	}

	default Font getFont(Object item) {
		return null;
	}

	default String getToolTipText(Object item) {
		return null;
	}
}
