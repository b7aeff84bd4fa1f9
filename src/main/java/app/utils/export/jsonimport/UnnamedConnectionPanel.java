package app.utils.export.jsonimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.connection.ConnectionInfoPanel;
import t3.utils.export.connection.PageListener;

/**
 * Connection link of the collection selection dialog.
 */
class UnnamedConnectionPanel extends ConnectionInfoPanel {
	final CollectionSelectionDialog owner;

	UnnamedConnectionPanel(CollectionSelectionDialog dialog, Composite parent, PageListener listener, String linkText, String imagePath) {
		super(parent, listener, linkText, imagePath);
		owner = dialog;
	}

	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only titles alike, so all three show
	 * the placeholder.
	 */
	@Override
	public String formatLabel(String title, String subtitle, String detail) {
		// A blank title shows as "(unnamed connection)"; subtitle and detail are not shown.
		return StringUtils.isBlank( title ) ? "(unnamed connection)" : title;
	}
}
