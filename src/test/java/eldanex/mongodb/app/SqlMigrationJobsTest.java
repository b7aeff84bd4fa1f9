package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;

import app.model.ShareableResource;
import app.task.ui.TaskType;
import app.utils.connman.ConnectionManagerDialogBase;
import app.utils.connman.SqlConnectionManager;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import t3.veltavio.connection.SqlConnection;

/**
 * SQL connections and the SQL → MongoDB migration against the PostgreSQL that .ci/run starts on 127.0.0.1
 * (port in SQL_TEST_PORT, user postgres, password secret).
 */
class SqlMigrationJobsTest {
	/**
	 * This is null when the variable is unset; each class asserts on it before connecting.
	 */
	static final String PORT = System.getenv("SQL_TEST_PORT");

	@BeforeAll
	static void up() throws Exception {
		// The schema must exist before the app starts and lists the server's tables.
		createShop();
		start();
	}

	/** The shop schema: customers (12 rows) and orders (15 rows, a foreign key to customers). */
	static void createShop() throws Exception {
		assertNotNull(PORT, "SQL_TEST_PORT: the PostgreSQL port .ci/run sets");
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + PORT + "/postgres", "postgres", "secret");
				java.sql.Statement st = c.createStatement()) {
			// Dropping the schema gives every run the same rows. customer_id = 1 + i % 12 sends
			// orders 1 and 13 to customer 2; credit = i * 1.5 and vip = (i even) make customer 2
			// 3.00/true and customer 1 1.50/false.
			st.execute("DROP SCHEMA IF EXISTS shop CASCADE; CREATE SCHEMA shop;"
					+ " CREATE TABLE shop.customers (id int PRIMARY KEY, name varchar(40), vip boolean, credit numeric(8,2), born date, joined timestamp);"
					+ " INSERT INTO shop.customers SELECT i, 'c' || i, i % 2 = 0, i * 1.5, date '1990-01-01' + i, timestamp '2024-01-01 10:00' + i * interval '1 hour' FROM generate_series(1, 12) i;"
					+ " CREATE TABLE shop.orders (id int PRIMARY KEY, customer_id int REFERENCES shop.customers(id), total numeric(8,2));"
					+ " INSERT INTO shop.orders SELECT i, 1 + i % 12, i * 10 FROM generate_series(1, 15) i;");
		}
	}

	/** Answers the SQL connection manager that the next action opens: its first saved connection, OK. */
	static void chooseSqlConnection() {
		answer("SQL Connection Manager", null, m -> {
			// This gives the dialog time to fill its tree before item 0 is read.
			pump(1500);
			Tree tree = findAll(m, Tree.class).get(0);
			// The first child of the first top-level node is the first saved connection.
			TreeItem row = tree.getItem(0).getItem(0);
			tree.setSelection(row);
			// SWT's setSelection sends no Selection event, so listeners are notified by hand, with
			// the item a real click would carry.
			Event e = new Event();
			e.item = row;
			tree.notifyListeners(SWT.Selection, e);
			press(button(m, "OK"));
		});
	}

	/**
	 * This fills the first Text that follows the label in findAll's order, so each field must come
	 * after its label. It fails when no label matches.
	 */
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
				// The connection format is the dialog's second combo.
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
				// Test Connection opens a "Connecting" dialog. Its labels are kept for the
				// caller's assertion, and it is closed before Save.
				waitFor(() -> dialog("Connecting") != null && texts(dialog("Connecting")).contains("Connected"), 30);
				tested.set(texts(dialog("Connecting")));
				dialog("Connecting").close();
				press(button(s, "Save"));
			});
			try {
				// newConnectionItem is private; firing its tool item opens the New SQL Connection
				// dialog answered above.
				java.lang.reflect.Field f = ConnectionManagerDialogBase.class.getDeclaredField("newConnectionItem");
				f.setAccessible(true);
				((ToolItem) f.get(m.getData())).notifyListeners(SWT.Selection, new Event());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			m.close();
		});
		menu("File/Manage SQL Connections");
		// The connection is found by its name "shop"; this throws if the save didn't happen.
		return (SqlConnection) SqlConnectionManager.getInstance().getStore().getAllConnectionInfos().stream()
				.map(r -> ((ShareableResource) r).getContent()).filter(c -> c instanceof SqlConnection sc && "shop".equals(sc.getName()))
				.findFirst().orElseThrow();
	}

	@Test
	void sqlTablesMigrateIntoCollectionsWithOrdersEmbeddedInCustomers() throws Exception {
		AtomicReference<String> tested = new AtomicReference<>();
		SqlConnection created = createConnection(tested);
		assertTrue(tested.get().contains("Connected"), tested.get());
		assertEquals("shop", created.getName());

		// the target: a saved MongoDB connection, selected in the tree when the migration opens
		connectSaved("target");
		List<?> nodes = controller.getConnectionNodes();
		// The connection just made, "target", is the last node.
		window.getResultsView().selectElement(nodes.get(nodes.size() - 1), true);
		pump(300);
		// the global toolbar's SQL Migration > SQL → MongoDB Migration (MigrationMenuListener)
		window.openTask(TaskType.MIGRATION_FROM_SQL);
		waitFor(() -> !findAll(shell, MigrationFromSqlTab.class).isEmpty(), 20);
		MigrationFromSqlTab tab = findAll(shell, MigrationFromSqlTab.class).get(0);
		// the source link opens the SQL connection manager; the row chosen there becomes the source
		chooseSqlConnection();
		find(tab, Link.class, l -> l.getText().contains("Click here to connect")).notifyListeners(SWT.Selection, new Event());
		// The private sqlConnection field is set once the chosen connection is open; the wait
		// below polls it.
		java.lang.reflect.Field f = MigrationFromSqlTab.class.getDeclaredField("sqlConnection");
		f.setAccessible(true);
		waitFor(() -> {
			try {
				return f.get(tab) != null;
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}, 30);

		// Add from source table: both tables of shop become the migration's units
		answer("Select tables to import", null, d -> {
			Tree tree = findAll(d, Tree.class).get(0);
			// The tree fills in the background. rows() expands each node so the table names
			// appear.
			waitFor(() -> {
				pump(200);
				java.util.List<TreeItem> rows = rows(tree);
				return rows.stream().anyMatch(r -> r.getText().equals("orders"));
			}, 30);
			TreeItem[] chosen = rows(tree).stream().filter(r -> r.getText().equals("customers") || r.getText().equals("orders")).toArray(TreeItem[]::new);
			tree.setSelection(chosen);
			Event e = new Event();
			e.item = chosen[0];
			tree.notifyListeners(SWT.Selection, e);
			press(button(d, "OK"));
		});
		tool(tab, "Add from source table").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> findAll(tab, Table.class).stream().anyMatch(t -> t.getItemCount() == 2), 30);

		// the customers unit's Mappings: an array field of the orders, joined on the foreign key the dialog proposes
		Table units = find(tab, Table.class, t -> t.getItemCount() == 2);
		// The order of the two units isn't fixed, so the customers row is picked by its name.
		units.setSelection(units.getItem(0).getText().endsWith("customers") ? 0 : 1);
		tool(tab, "Mappings").notifyListeners(SWT.Selection, new Event());
		Tree schema = find(tab, Tree.class, t -> t.getColumnCount() > 0 && t.getColumn(0).getText().equals("Field name"));
		waitFor(() -> schema.getItemCount() > 0, 30);
		// The array field is added under the root of the selected schema.
		schema.setSelection(schema.getItem(0));
		answer("Add array field", "OK", d -> {
			Combo tables = find(d, Combo.class, x -> List.of(x.getItems()).contains("postgres.shop.orders"));
			tables.select(tables.indexOf("postgres.shop.orders"));
			tables.notifyListeners(SWT.Selection, new Event());
		});
		tool(tab, "Add array").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> List.of(schema.getItem(0).getItems()).stream().anyMatch(i -> i.getText().equals("orders")), 30);

		// Run migration, confirmed: one collection a table, with the values in their types
		answer("Confirm Migration", "OK", null);
		tool(tab, "Run migration").notifyListeners(SWT.Selection, new Event());
		var db = client.getDatabase("shop");
		waitFor(() -> db.getCollection("customers").countDocuments() == 12 && db.getCollection("orders").countDocuments() == 15, 60);
		Document c = db.getCollection("customers").find(new Document("id", 2)).first();
		assertEquals("c2", c.get("name"));
		assertEquals(Boolean.TRUE, c.get("vip"));
		// Customer 2's credit is 2 × 1.5 = 3.00. The scale 2 of numeric(8,2) is kept, so "3.00" is
		// expected rather than "3".
		assertEquals(new Decimal128(new java.math.BigDecimal("3.00")), c.get("credit"));
		assertInstanceOf(java.util.Date.class, c.get("born"));
		assertInstanceOf(java.util.Date.class, c.get("joined"));
		// orders 1 and 13 belong to customer 2
		List<Document> orders = c.getList("orders", Document.class);
		// 1 + 1 % 12 = 2 and 1 + 13 % 12 = 2. A set is compared because the embedded order isn't
		// fixed.
		assertEquals(java.util.Set.of(1, 13), java.util.Set.of(orders.get(0).get("id"), orders.get(1).get("id")));
		// Order 1's total is 1 × 10 = 10.00.
		assertEquals(new Decimal128(new java.math.BigDecimal("10.00")), orders.stream().filter(o -> o.get("id").equals(1)).findFirst().get().get("total"));
		// the Operations pane tells each unit's count, also when the unit's done message is its first step
		Tree operations = findAll(window.getOperationController().getView(), Tree.class).get(0);
		waitFor(() -> rows(operations).stream().map(TreeItem::getText).filter(t -> t.equals("12 document(s) imported.") || t.equals("15 document(s) imported.")).count() == 2, 20);
	}

	/**
	 * This matches the item's text or its tooltip, since an icon-only item has no text. It throws
	 * an AssertionError that names the tool.
	 */
	static ToolItem tool(Composite c, String text) {
		return findAll(c, ToolBar.class).stream().flatMap(b -> java.util.Arrays.stream(b.getItems()))
				.filter(i -> text.equals(i.getText()) || text.equals(i.getToolTipText())).findFirst().orElseThrow(() -> new AssertionError("no " + text));
	}

	/**
	 * Collects every item, breadth first. Collapsed items are expanded and sent an Expand event so
	 * children created on expansion are there before they are read.
	 */
	static java.util.List<TreeItem> rows(Tree tree) {
		java.util.List<TreeItem> all = new java.util.ArrayList<>();
		java.util.Deque<TreeItem> todo = new java.util.ArrayDeque<>(java.util.List.of(tree.getItems()));
		while (!todo.isEmpty()) {
			TreeItem i = todo.pop();
			all.add(i);
			if (!i.getExpanded() && i.getItemCount() > 0) {
				i.setExpanded(true);
				Event e = new Event();
				e.item = i;
				tree.notifyListeners(SWT.Expand, e);
			}
			todo.addAll(java.util.List.of(i.getItems()));
		}
		return all;
	}
}
