/*
 * Plain Composite subtype; NoticeDialog lays out its icon, message and dismiss button in one.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.widgets.Composite;

public class ContentPanel extends Composite {
	ContentPanel(Composite parent, int style) {
		super(parent, style);
	}
}
