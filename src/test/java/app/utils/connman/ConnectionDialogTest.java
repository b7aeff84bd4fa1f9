/*
 * Opens ConnectionDialog without blocking on a new Shell of the default Display, filled from a
 * connection parsed from a URI. The tests then drive the dialog directly. One presses OK and reads
 * the result back through buildConnection. The other hands the dialog a discovered replica-set
 * member and reads its members list. openEditDialog holds the steps both tests share, and each
 * test disposes its shell in finally.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.system.AppContext;
import app.system.SystemEnvironment;
import eldanex.mongodb.app.LaunchedApp;
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Edit connection: the dialog shows the saved settings, and Save gives the connection that the
 * manager then stores.
 */
class ConnectionDialogTest {

	@BeforeAll
	static void useTemporaryHome() throws Exception {
		// A temporary home, so the folders and connections that ConnectionManager2 reads during
		// the test are not the user's.
		final Path home = Files.createTempDirectory("dialog-home");
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
	}

	@AfterAll
	static void restoreHome() {
		AppContext.initDefaults();
	}

	@Test
	void savedSettingsAreShownAndSaveGivesTheConnection() throws Exception {
		final Display display = Display.getDefault();
		// The theme is applied before any widget is created on the display.
		ThemeSettings.instance.applyTheme(display);
		final Shell shell = new Shell(display);
		try {
			final Connection4 saved = ConnectionUriCodec.parseUri("mongodb://eve@db3.example:27030/?authSource=admin").getFirst();
			saved.setName("Reports");
			final ConnectionDialog dialog = openEditDialog(shell, saved);
			// okPressed is called directly instead of clicking the button. After it, the return
			// code is OK and buildConnection gives the edited connection.
			dialog.okPressed();

			assertEquals(Window.OK, dialog.getReturnCode());
			final Connection4 built = dialog.buildConnection();
			assertEquals("Reports", built.getName());
			// Hosts are given as "host:port" strings, here the host and port from the URI.
			assertEquals(List.of("db3.example:27030"), built.getHosts());
			assertEquals("eve", built.getUsername());
			assertEquals("admin", built.getAuthSource());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void discoveredMembersShowTheirReplicaSetName() throws Exception {
		final Display display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		final Shell shell = new Shell(display);
		try {
			final ConnectionDialog dialog = openEditDialog(shell, ConnectionUriCodec.parseUri("mongodb://db1.example:27017/?replicaSet=rs0").getFirst());
			// a member as discovery reports it: its set name and its state
			final ReplicaSetMemberDescription member = new ReplicaSetMemberDescription("db1.example", 27017);
			// The status message carries the set name, and the list row is formatted as "host:port
			// - message".
			member.getStatus().message = "rs0";
			member.getStatus().state = "Online [PRIMARY]";
			final Connection4 discovered = new Connection4();
			discovered.setMembers(List.of(member));
			dialog.setConnectionFrom(new Connection3(discovered));

			// The first SWT List inside the dialog's shell, the one that shows the members.
			final org.eclipse.swt.widgets.List members = LaunchedApp.find(dialog.getShell(), org.eclipse.swt.widgets.List.class, _ -> true);
			assertEquals(List.of("db1.example:27017 - rs0"), List.of(members.getItems()));
		} finally {
			shell.dispose();
		}
	}

	private static ConnectionDialog openEditDialog(Shell shell, Connection4 connection) {
		final ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager2.getInstance(), null);
		dialog.setDialogTitle("Edit Connection");
		dialog.setFolders(ConnectionManager2.getInstance().getFolders());
		dialog.openConnection(connection);
		// Without blocking, open returns at once instead of running the dialog's own event loop,
		// so the test can continue.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Dispatches pending events until readAndDispatch returns false, that is, until none are
		// left.
		while (shell.getDisplay().readAndDispatch()) {
			// the dialog fills its fields once it is shown
		}
		return dialog;
	}
}
