/*
 * Plain Composite subtype with a package-private constructor and no behaviour of its own.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.widgets.Composite;

public class HolderPanel extends Composite {
	HolderPanel(Composite parent, int style) {
		super(parent, style);
	}
}
