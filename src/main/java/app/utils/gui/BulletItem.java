package app.utils.gui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * An entry of a bullet list: creates its widget in the list's right-hand column.
 */
public interface BulletItem {
	/**
	 * Creates the widget under parent; gd is the layout data for its cell in the right-hand
	 * column.
	 */
	void create(Composite parent, GridData gd);
}
