/*
 * Handles the convert-seedlist checkbox of the URI dialog. Unticking redraws the URI text. Ticking
 * resolves the connection's members, builds a standard-format copy from them, and has the dialog
 * show that copy's URI.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.function.Consumer;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.gui.dialogs.MessageDialogs;

class SeedlistConvertListener extends SelectionAdapter {
	final Connection4 connection;
	final ConnectionUriDialog panel;
	
	SeedlistConvertListener(ConnectionUriDialog panel, Connection4 connection) {
		this.panel = panel;
		this.connection = connection;
	}
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		// An untick only asks the dialog to redraw its URI text; no member lookup runs.
		if(!panel.convertCheckbox.getSelection()) {
			panel.updateUriText();
			return;
		}
		// Members are discovered with the dialog's exporter, and the result comes back through the
		// callback; the tick survives only when the request is valid.
		connection.discoverMembers(panel.getShell(), (ConnectionResolver) panel.exporter, (Consumer<ImportRequest>) (importRequest) -> {
			panel.convertCheckbox.setSelection(importRequest.isValid());
			if(importRequest.isValid()) {
				List<ReplicaSetMemberDescription> rsmd = importRequest.getFileDialog().getReplicaSetServers();
				boolean noVisibleHosts = Strings.isNullOrEmpty(importRequest.getFileDialog().getVisibleHosts());
				boolean serverless = importRequest.getFileDialog().isLoadBalanced();
				boolean noPrivateHosts = rsmd.isEmpty();
				// A load-balanced result with no visible hosts and no members gives no hosts to
				// list, so the user is warned and the box is unticked and disabled.
				if(serverless && noVisibleHosts && noPrivateHosts) {
					MessageDialogs.showWarning(panel.getShell(),
							"Serverless Connection",
							"This URI is a serverless connection (load balanced) and cannot currently be converted into standard format.");
					panel.convertCheckbox.setSelection(false);
					panel.convertCheckbox.setEnabled(false);
					return;
				}
				// The original connection is left untouched; the copy gets the replica-set type,
				// the standard format and one server per member.
				panel.convertedConnection = new Connection4(connection);
				panel.convertedConnection.setClusterType(DeploymentType.REPLICA_SET);
				panel.convertedConnection.setClusterType(ConnectionStringFormat.STANDARD);
				List<ServerAddress2> convertedHosts = new ArrayList<ServerAddress2>();
				// Example: members a:27017 and b:27018 become the servers [a:27017, b:27018], in
				// the same order.
				for(ReplicaSetMemberDescription j : rsmd) {
					ServerAddress2 sa = new ServerAddress2(j.getHost(), j.getPort());
					convertedHosts.add(sa);
				}
				ServerAddress2[] convertedHostsArray = new ServerAddress2[convertedHosts.size()];
				convertedHosts.toArray(convertedHostsArray);
				panel.convertedConnection.setServers(Arrays.asList(convertedHostsArray));
				panel.updateUriText();
			}
		});
	}
}
