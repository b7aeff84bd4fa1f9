/*
 * Bare CTabItem subclass that only forwards its constructor arguments.
 */
package t3.utils.dock.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

public class PlainTabItem extends CTabItem {

	public PlainTabItem(CTabFolder parent, int style, int index) {
		super(parent, style, index);
	}

}
