/*
 * Connection info panel for ConnectionPicker that labels a connection by its title alone and
 * ignores subtitle and detail; a blank title such as "  " shows "(unnamed connection)".
 */
package app.utils.export.jsonimport;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.connection.ConnectionInfoPanel;
import t3.utils.export.connection.PageListener;

class ConnectionNameComposite extends ConnectionInfoPanel {
	final ConnectionPicker owner;
	ConnectionNameComposite(ConnectionPicker picker, Composite parent, PageListener listener, String linkText, String imagePath) {
		super(parent, listener, linkText, imagePath);
		owner = picker;
	}

	@Override
	public String formatLabel(String title, String subtitle, String detail) {
		return StringUtils.isBlank( title ) ? "(unnamed connection)" : title;
	}
}
