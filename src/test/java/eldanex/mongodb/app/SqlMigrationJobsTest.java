package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.model.ShareableResource;
import app.task.ui.TaskType;
import app.utils.connman.ConnectionManagerDialog2;
import app.utils.connman.SqlConnectionManager;
import t3.eldanex.gui.migration2.MigrationContext;
import t3.veltavio.connection.SqlConnection;

/**
 * SQL connections and the SQL → MongoDB migration against the PostgreSQL that .ci/run starts on 127.0.0.1
 * (port in SQL_TEST_PORT, user postgres, password secret).
 */
class SqlMigrationJobsTest {
	static final String PORT = System.getenv("SQL_TEST_PORT");

	@BeforeAll
	static void up() throws Exception {
		assertNotNull(PORT, "SQL_TEST_PORT: the PostgreSQL port .ci/run sets");
		start();
	}

	static void type(Shell s, String label, String value) {
		java.util.List<Control> all = findAll(s, Control.class);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof Label l && plain(l.getText()).equals(label)) {
				for (int j = i + 1; j < all.size(); j++) {
					if (all.get(j) instanceof Text t) {
						t.setText(value);
						return;
					}
				}
			}
		}
		fail("no field " + label);
	}

	static String texts(Shell s) {
		StringBuilder sb = new StringBuilder();
		findAll(s, Label.class).forEach(l -> sb.append(l.getText()).append('|'));
		return sb.toString();
	}

	/** A PostgreSQL connection made in the SQL connection manager's New connection dialog, tested and saved. */
	static SqlConnection createConnection(AtomicReference<String> tested) {
		answer("SQL Connection Manager", null, m -> {
			answer("New SQL Connection", null, s -> {
				Combo format = findAll(s, Combo.class).get(1);
				format.select(java.util.Arrays.asList(format.getItems()).indexOf("PostgreSQL 9.2 (or higher)"));
				format.notifyListeners(SWT.Selection, new Event());
				type(s, "Name:", "shop");
				type(s, "Host:", "127.0.0.1");
				type(s, "Port:", PORT);
				type(s, "Username:", "postgres");
				type(s, "Password:", "secret");
				type(s, "Database:", "postgres");
				press(button(s, "Test Connection"));
				waitFor(() -> dialog("Connecting") != null && texts(dialog("Connecting")).contains("Connected"), 30);
				tested.set(texts(dialog("Connecting")));
				dialog("Connecting").close();
				press(button(s, "Save"));
			});
			try {
				java.lang.reflect.Field f = ConnectionManagerDialog2.class.getDeclaredField("newConnectionItem");
				f.setAccessible(true);
				((ToolItem) f.get(m.getData())).notifyListeners(SWT.Selection, new Event());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			m.close();
		});
		menu("File/Manage SQL Connections");
		return (SqlConnection) SqlConnectionManager.getInstance().getStore().getAllConnectionInfos().stream()
				.map(r -> ((ShareableResource) r).getContent()).filter(c -> c instanceof SqlConnection sc && "shop".equals(sc.getName()))
				.findFirst().orElseThrow();
	}

	@Test
	void sqlConnectionIsCreatedTestedAndChosenAsMigrationSource() throws Exception {
		AtomicReference<String> tested = new AtomicReference<>();
		SqlConnection created = createConnection(tested);
		assertTrue(tested.get().contains("Connected"), tested.get());
		assertEquals("shop", created.getName());

		window.openTask(TaskType.MIGRATION_FROM_SQL);
		pump(500);
		MigrationContext tab = findAll(shell, MigrationContext.class).get(0);
		// the source link opens the SQL connection manager; the row chosen there becomes the source
		answer("SQL Connection Manager", null, m -> {
			pump(1500);
			Tree tree = findAll(m, Tree.class).get(0);
			TreeItem row = tree.getItem(0).getItem(0);
			tree.setSelection(row);
			Event e = new Event();
			e.item = row;
			tree.notifyListeners(SWT.Selection, e);
			press(button(m, "OK"));
		});
		find(tab, Link.class, l -> l.getText().contains("Click here to connect")).notifyListeners(SWT.Selection, new Event());
		java.lang.reflect.Field f = MigrationContext.class.getDeclaredField("sqlConnection");
		f.setAccessible(true);
		waitFor(() -> {
			try {
				return f.get(tab) != null;
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}, 30);
	}
}
