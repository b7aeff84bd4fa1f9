/*
 * Reads and sets the text and size of any given SWT Control, so callers need not know each
 * control's own API.
 */
package app.utils.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public interface ControlAccessor {
	String getControlText(Control control);

	Point getControlSize(Control control);

	void setControlText(Control control, String text);

	void setControlSize(Control control, int x, int y);

}
