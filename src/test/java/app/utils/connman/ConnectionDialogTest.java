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
import t3.utils.connman.server.ReplicaSetMemberDescription;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Edit connection: the dialog shows the saved settings, and Save gives the connection that the
 * manager then stores.
 */
class ConnectionDialogTest {

	@BeforeAll
	static void useTemporaryHome() throws Exception {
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
		ThemeSettings.instance.applyTheme(display);
		final Shell shell = new Shell(display);
		try {
			final Connection4 saved = ConnectionUriCodec.parseUri("mongodb://eve@db3.example:27030/?authSource=admin").getFirst();
			saved.setName("Reports");
			final ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager2.getInstance(), null);
			dialog.setDialogTitle("Edit Connection");
			dialog.setFolders(ConnectionManager2.getInstance().getFolders());
			dialog.openConnection(saved);
			dialog.setBlockOnOpen(false);
			dialog.open();
			while (display.readAndDispatch()) {
				// the dialog fills its fields once it is shown
			}
			dialog.okPressed();

			assertEquals(Window.OK, dialog.getReturnCode());
			final Connection4 built = dialog.buildConnection();
			assertEquals("Reports", built.getName());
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
			final ConnectionDialog dialog = new ConnectionDialog(shell, ConnectionManager2.getInstance(), null);
			dialog.setDialogTitle("Edit Connection");
			dialog.setFolders(ConnectionManager2.getInstance().getFolders());
			dialog.openConnection(ConnectionUriCodec.parseUri("mongodb://db1.example:27017/?replicaSet=rs0").getFirst());
			dialog.setBlockOnOpen(false);
			dialog.open();
			while (display.readAndDispatch()) {
				// the dialog fills its fields once it is shown
			}
			// a member as discovery reports it: its set name and its state
			final ReplicaSetMemberDescription member = new ReplicaSetMemberDescription("db1.example", 27017);
			member.getStatus().message = "rs0";
			member.getStatus().state = "Online [PRIMARY]";
			final Connection4 discovered = new Connection4();
			discovered.setMembers(List.of(member));
			dialog.setConnectionFrom(new Connection3(discovered));

			final org.eclipse.swt.widgets.List members = findList(dialog.getShell());
			assertEquals(List.of("db1.example:27017 - rs0"), List.of(members.getItems()));
		} finally {
			shell.dispose();
		}
	}

	private static org.eclipse.swt.widgets.List findList(org.eclipse.swt.widgets.Composite parent) {
		for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.List) {
				return (org.eclipse.swt.widgets.List) child;
			}
			if (child instanceof org.eclipse.swt.widgets.Composite) {
				final org.eclipse.swt.widgets.List found = findList((org.eclipse.swt.widgets.Composite) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
