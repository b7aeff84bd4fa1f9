package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.StudioTool;
import t3.utils.telemetry.TelemetryLogger;

/**
 * The Connect item of the global toolbar: its arrow lists the recent connections, the item itself
 * opens the connection dialog.
 */
class AddFieldMenuListener extends SelectionAdapter {
	final ToolItem item;

	AddFieldMenuListener(ToolItem item) {
		this.item = item;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tooltip is hidden on both paths so it does not stay over the drop-down or the
		// dialog.
		GlobalToolBarManager.hideTooltip();
		// SWT.ARROW means the click hit the drop-down arrow rather than the button body.
		if (e.detail == SWT.ARROW) {
			GlobalToolBarManager.showRecentConnections(item);
		} else {
			// Telemetry is logged only for the button click, not for the arrow.
			TelemetryLogger.INSTANCE.logClickOnToolbarIcon(StudioTool.CONNECT.getId());
			GlobalToolBarManager.appWindow.getConnectionManager().connectPrompted();
		}
	}
}
