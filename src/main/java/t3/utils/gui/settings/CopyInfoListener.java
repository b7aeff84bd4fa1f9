/*
 * On selection, copies to the clipboard the display information of the licenses the license
 * registry collects, one block per license.
 */
package t3.utils.gui.settings;

import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.license.License;
import app.utils.Clipboard2;
import t3.utils.gui.licensing.LicenseRegistry;

class CopyInfoListener extends SelectionAdapter {
	final ActionHost owner;

	CopyInfoListener(ActionHost actionHost) {
		owner = actionHost;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Joining with two newlines leaves a blank line between licenses; with no licenses the
		// copied text is empty.
		Clipboard2.copyText(LicenseRegistry.collectLicenses(false).stream().map(License::getDisplayInfoString).collect(Collectors.joining("\n\n")));
	}
}
