/*
 * Holds one selected connection for an import page and shows it in a ConnectionNameComposite under
 * a text label. A connection is set by id through connectAsync or connectSync, or directly through
 * setConnection. Every path goes through updateConnection, which moves the close listener,
 * switches the link's view on the UI thread and notifies registered consumers. If the shown
 * connection is closed elsewhere, the picker resets to no connection. createControl must run
 * before any update, because updateConnection and refresh use the composite and link it creates.
 */
package app.utils.export.jsonimport;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.FutureUtils;
import t3.utils.accessibility.AccessibilityUtil;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager2;
import t3.utils.export.connection.ConnectionInfoPanel;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

class ConnectionPicker {
	private final String label;
	private Composite composite;
	private Connection3 connection;
	private final List listeners = new ArrayList();
	private ConnectionInfoPanel connectionLink;
	
	/**
	 * Runs when any connection closes. It clears the selection only when the closed connection's
	 * info equals the current one, and it does nothing once the composite is disposed.
	 */
	private final ConnectionClosedListener connectionListener = other -> {
	   if (composite.isDisposed()) {
	       return;
	   }
	   if (connection != null && connection.getInfo().equals(other.getInfo())) {
	       updateConnection(null);
	   }
	};
	
	public ConnectionPicker(ImportTabHost page) {
		// For example, a page string of "Source" gives the label "Source connection:".
		label = (page.string + " connection:");
	}

	public ConnectionPicker(String label) {
		this.label = label;
	}
	
	public void createControl(Composite parent) {
		this.composite = parent;
		
		Label label = new Label(parent, SWT.NONE);
		label.setText(this.label);
		
		connectionLink = new ConnectionNameComposite(this, parent, new ConnectionPickerListener(this), "Click here to connect to a server ...", IconRegistry2.getIconPath(GuiIcon.Server));
		AccessibilityUtil.addAccessibilityName2(connectionLink.getConnectLink(), "MF_SQL_DESTINATION_MONGO_CONNECTION_LINK");
		parent.addListener(13, event -> connectionLink.scheduleTextRefresh());
		
		// On disposal the picker detaches its close listener from whichever connection it holds at
		// that moment.
		parent.addDisposeListener(event -> {
		    Connection3 con = connection;
		    if (con != null) {
		        con.removeListener(connectionListener);
			}
		});
	}
	
	public void refresh() {
		connectionLink.scheduleTextRefresh();
	}
	
	public void connectAsync(UUID connectionId, Shell cancelOwner) {
		ConnectionManager2 manager = ConnectionManager2.getInstance();
		Connection4 saved = (Connection4) manager.findConnection(connectionId);
		// An id that is not found in the connection manager shows an error and clears the
		// selection without trying to connect.
		if (saved == null) {
			MessageDialogs.showError(cancelOwner, "Failed to retrieve connection", "This connection is not saved in the connection manager.");
			updateConnection(null);
		}
		else {
			AppWindow app = AppWindow.getInstance();
			ListenableFuture task = app.getConnectionManager().connectByIdAsync(connectionId, false);
			if (task != null) {
				// Both the result and a failure of the connect future go through updateConnection,
				// and a failure clears the selection.
				FutureUtils.addCallbackDirect(task, result -> updateConnection((Connection3) result), e -> updateConnection(null));
			}
		}
	}
	
	public void connectSync(UUID connectionId, Shell actionOwner) {
		ConnectionManager2 manager = ConnectionManager2.getInstance();
		Connection4 saved = (Connection4) manager.findConnection(connectionId);
		if (saved == null) {
			MessageDialogs.showError(actionOwner, "Failed to retrieve connection", "This connection is not saved in the connection manager.");
			updateConnection(null);
		}
		else {
			// connectById runs on the calling thread, and its result, even null, is applied
			// directly.
			Connection3 instance = AppWindow.getInstance().getConnectionManager().connectById(connectionId, false);
			updateConnection(instance);
		}
	}
	
	public Connection3 getConnection() {
		return connection;
	}
	
	public void setBackground(Color color) {
		connectionLink.setBackground(color);
	}
	
	final void updateConnection(Connection3 value) {
		// The listener is removed from the old connection before the field changes, so a later
		// close of the old connection cannot clear the new selection.
		if (connection != null) {
			connection.removeListener(connectionListener);
		}
		connection = value;
		if (value != null) {
			// View changes are posted with asyncExecIfAlive, because this method is also reached
			// from the connect future's callback.
			SwtUtils.asyncExecIfAlive(composite, () -> connectionLink.showConnection(value, null, null));
		}
		else {
			SwtUtils.asyncExecIfAlive(composite, () -> connectionLink.showConnectView());
		}
		if (value != null) {
			value.addListener(connectionListener);
		}
		// Consumers are called synchronously on the caller's thread with the new value, which may
		// be null.
		for (Consumer c : (List<Consumer>) listeners) {
			c.accept(value);
		}
	}
	
	public void addListener(Consumer<Connection3> listener) {
		listeners.add(listener);
	}
	
	public void setConnection(Connection3 connection) {
		updateConnection(connection);
	}
	
}
