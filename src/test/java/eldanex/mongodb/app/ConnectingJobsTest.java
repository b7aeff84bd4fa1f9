package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionDialog;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionManagerDialogBase;
import app.utils.connman.NewConnectionDialog;
import app.utils.connman.ProgressDialog;
import t3.utils.treeview.ConnectionNode;
import t3.veltavio.connection.SqlConnectionDialog;

/**
 * Connecting from the main window: File > Connect... creates a connection in the connection manager's
 * dialogs and connects it into the tree, and the open connection saved unchanged from its Edit dialog is
 * saved in place; a test connection to a closed port is reported as failed; the SQL connection manager's
 * New connection opens its dialog.
 */
class ConnectingJobsTest {

	@BeforeAll
	static void setUp() throws Exception {
		start();
		client.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 1));
		client.getDatabase("hr").getCollection("staff").insertOne(new Document("_id", 1));
	}

	/** The visible shell whose JFace window is of this type, or null. */
	static Shell shellOf(Class<?> type) {
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible() && type.isInstance(s.getData())) {
				return s;
			}
		}
		return null;
	}

	static Text textAfter(Composite c, String label) {
		for (Label l : findAll(c, Label.class)) {
			if (label.equals(l.getText())) {
				Control[] siblings = l.getParent().getChildren();
				for (int i = List.of(siblings).indexOf(l) + 1; i < siblings.length; i++) {
					if (siblings[i] instanceof Text t) {
						return t;
					}
				}
			}
		}
		return null;
	}

	/** Runs this from the event loop once a shell of the type shows and the condition holds on it. */
	static void when(Class<?> type, java.util.function.Predicate<Shell> ready, java.util.function.Consumer<Shell> then) {
		display.timerExec(200, new Runnable() {
			public void run() {
				Shell s = shellOf(type);
				if (s == null || !ready.test(s)) {
					display.timerExec(200, this);
				} else {
					then.accept(s);
				}
			}
		});
	}

	/** Set once the connection dialog's "auto-configured" message of the URI is answered. */
	static AtomicBoolean configured;

	/**
	 * Answers the New Connection wizard's first page with this URI: the connection dialog then takes its
	 * port and says so in a message, answered with OK.
	 */
	static void newConnectionUri(String uri) {
		configured = new AtomicBoolean();
		when(NewConnectionDialog.class, s -> true, s -> {
			find(s, Text.class, t -> true).setText(uri);
			press(button(s, "Next"));
		});
		when(MessageDialog.class, m -> "New Connection".equals(m.getText()), m -> {
			press(button(m, "OK"));
			configured.set(true);
		});
	}

	@Test
	void createAndConnectThroughTheManager() {
		AtomicReference<String> row = new AtomicReference<>();
		newConnectionUri("mongodb://127.0.0.1:" + port);
		when(ConnectionDialog.class, s -> configured.get() && textAfter(s, "Port:").getText().equals("" + port), s -> {
			textAfter(s, "Connection name:").setText("stand-in");
			press(button(s, "Save"));
			// once the manager's tree shows the saved connection and Connect is enabled, it is connected
			when(ConnectionManagerDialogBase.class, m -> {
				Tree tree = find(m, Tree.class, t -> true);
				return tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0 && button(m, "Connect").isEnabled();
			}, m -> {
				TreeItem folder = find(m, Tree.class, t -> true).getItem(0);
				row.set(folder.getText(0) + " > " + folder.getItem(0).getText(0) + " | " + folder.getItem(0).getText(1));
				press(button(m, "Connect"));
			});
		});
		menu("File/Connect...");
		assertEquals("Local resources > stand-in | 127.0.0.1:" + port, row.get());
		waitFor(() -> !controller.getConnectionNodes().isEmpty(), 30);
		ConnectionNode node = (ConnectionNode) controller.getConnectionNodes().get(0);
		assertEquals("stand-in", node.getConnection().getConnectionInfo().getName());
		waitFor(() -> node.findChild("shop") != null && node.findChild("hr") != null, 30);

		// editing the open connection and saving it unchanged saves it in place, with no offer to save it as new
		AtomicReference<String> inUse = new AtomicReference<>("");
		when(ConnectionDialog.class, s -> "Edit Connection".equals(s.getText()), s -> display.timerExec(1000, () -> {
			display.timerExec(1000, () -> {
				Shell prompt = dialog("Connection currently in use");
				if (prompt != null) {
					inUse.set(prompt.getText());
					press(button(prompt, "Cancel"));
					display.timerExec(500, () -> press(button(s, "Cancel")));
				}
			});
			press(button(s, "Save"));
		}));
		assertTrue(ConnectionManager2.getInstance().updateConnections(node.getConnection().getConnectionInfo().getUuid(), ConnectionManager2.getInstance().getFolders()));
		assertEquals("", inUse.get());
	}

	@Test
	void failedTestConnectionIsReportedAsFailed() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		AtomicReference<List<String>> rows = new AtomicReference<>();
		newConnectionUri("mongodb://127.0.0.1:" + closed);
		when(ConnectionDialog.class, s -> configured.get() && textAfter(s, "Port:").getText().equals("" + closed), s -> {
			textAfter(s, "Server selection timeout (in ms):").setText("1500");
			press(button(s, "Test Connection"));
			long end = System.currentTimeMillis() + 20_000;
			display.timerExec(200, new Runnable() {
				public void run() {
					Shell p = shellOf(ProgressDialog.class);
					Table table = p == null ? null : find(p, Table.class, t -> true);
					List<String> seen = new ArrayList<>();
					if (table != null) {
						for (TableItem it : table.getItems()) {
							seen.add(it.getText(0) + ": " + it.getText(1));
						}
					}
					// the rows come one step at a time: once a step has failed (or the wait is given up), they are
					// read and the dialogs closed
					if (!seen.toString().contains("Failed") && System.currentTimeMillis() < end) {
						display.timerExec(200, this);
						return;
					}
					rows.set(seen);
					if (p != null) {
						p.close();
					}
					press(button(s, "Cancel"));
				}
			});
		});
		menu("File/Connect...");
		waitFor(() -> rows.get() != null, 30);
		assertEquals(List.of("Initializing connection: OK", "Connecting to server: Failed"), rows.get());
	}

	@Test
	void sqlManagerNewConnectionOpensItsDialog() {
		AtomicReference<String> opened = new AtomicReference<>();
		answer("SQL Connection Manager", null, s -> {
			when(SqlConnectionDialog.class, d -> true, d -> {
				opened.set(d.getText());
				d.close();
			});
			try {
				java.lang.reflect.Field f = ConnectionManagerDialogBase.class.getDeclaredField("newConnectionItem");
				f.setAccessible(true);
				((ToolItem) f.get(s.getData())).notifyListeners(SWT.Selection, new Event());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			s.close();
		});
		menu("File/Manage SQL Connections");
		waitFor(() -> opened.get() != null, 30);
	}
}
