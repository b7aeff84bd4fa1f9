package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.task.ui.TaskType;
import app.veltavio.SqlFormat;
import t3.eldanex.gui.migration.MappingTreeComposite;
import t3.eldanex.gui.migration.MigrationToSqlTab;
import t3.utils.dbops.TutorialTab;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.Dialects;
import t3.veltavio.tosql.ColumnInfo;
import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.TableDefinition;

/**
 * The MongoDB → SQL migration of the selected collection from the SQL Migration menu into the PostgreSQL that
 * .ci/run starts (port in SQL_TEST_PORT, user postgres, password secret).
 */
class SqlExportJobsTest {
	/**
	 * Built when the class loads, even if PORT is unset; up asserts PORT before any connection
	 * uses this URL.
	 */
	static final String URL = "jdbc:postgresql://127.0.0.1:" + SqlMigrationJobsTest.PORT + "/postgres";

	@BeforeAll
	static void up() throws Exception {
		assertNotNull(SqlMigrationJobsTest.PORT, "SQL_TEST_PORT: the PostgreSQL port .ci/run sets");
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, "postgres", "secret");
				java.sql.Statement st = c.createStatement()) {
			// Clears the tables a previous run's migration of people made, so the count polled
			// after Run cannot be satisfied by old rows; CASCADE also drops the foreign keys
			// between them.
			st.execute("DROP TABLE IF EXISTS people, people_address, people_items, people_items_object, people_tags CASCADE");
		}
		// Must come before the inserts, since client exists only once start has run.
		start();
		// Ten people with two tags each give people_tags 20 rows, the count the migration test
		// waits for.
		for (int i = 1; i <= 10; i++) {
			client.getDatabase("crm").getCollection("people").insertOne(new Document("_id", i).append("name", "p" + i)
					.append("address", new Document("city", "c" + i).append("zip", 1000 + i))
					.append("tags", List.of("t" + i, "vip"))
					.append("items", List.of(new Document("sku", "s" + i).append("qty", i))));
		}
		// the schema scan samples the last 50 documents, so the first pet's string age is unexpected
		client.getDatabase("crm").getCollection("pets").insertOne(new Document("_id", 1).append("age", "old"));
		// Documents 2 to 51 are the 50 with an int age, so document 1 falls outside the sample.
		for (int i = 2; i <= 51; i++) {
			client.getDatabase("crm").getCollection("pets").insertOne(new Document("_id", i).append("age", i));
		}
		// the MongoDB source as a user saves it in the connection manager, then connected
		connectSaved("crm");
	}

	/**
	 * Returns the first column of every row as a string; a new connection per call lets it be
	 * polled while the migration writes.
	 */
	static List<String> rows(String sql) throws Exception {
		List<String> out = new ArrayList<>();
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, "postgres", "secret");
				java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				out.add(rs.getString(1));
			}
		}
		return out;
	}

	/**
	 * SQL Migration > MongoDB → SQL Migration (the tool bar's drop-down item runs this) on a collection of crm: the
	 * new tab, once its unit shows the collection.
	 */
	static MigrationToSqlTab openMigration(String collection) {
		// Earlier tests' tabs are still open, so the new tab is found by comparing with this
		// snapshot.
		List<MigrationToSqlTab> before = findAll(shell, MigrationToSqlTab.class);
		select("crm", collection);
		window.runActionCurrent(TaskType.MIGRATION_TO_SQL);
		waitFor(() -> findAll(shell, MigrationToSqlTab.class).size() > before.size(), 20);
		MigrationToSqlTab tab = findAll(shell, MigrationToSqlTab.class).stream().filter(t -> !before.contains(t)).findFirst().orElseThrow();
		Table units = findAll(tab, Table.class).get(0);
		// Waits for exactly one unit whose fourth column names the collection, as the unit loads
		// after the tab appears.
		waitFor(() -> units.getItemCount() == 1 && units.getItem(0).getText(3).contains(collection), 30);
		return tab;
	}

	@Test
	void collectionWithNestedFieldsAndArraysMigratesIntoPostgresTables() throws Exception {
		SqlMigrationJobsTest.createConnection(new AtomicReference<>());
		MigrationToSqlTab tab = openMigration("people");
		// a titled tab, beside its tutorial page
		assertTrue(findAll(shell, CTabFolder.class).stream().flatMap(f -> List.of(f.getItems()).stream())
				.anyMatch(i -> i.getText().equals("MongoDB → SQL Migration")));
		Browser tutorial = findAll(findAll(shell, TutorialTab.class).get(0), Browser.class).get(0);
		// The browser returns JavaScript numbers as Double, so the five tutorial steps are
		// compared as Double 5.
		waitFor(() -> Double.valueOf(5).equals(tutorial.evaluate("return document.querySelectorAll('#tutorial-steps li').length")), 20);
		Table units = findAll(tab, Table.class).get(0);

		// target: Server, the SQL connection chosen in the SQL connection manager
		Combo target = findAll(tab, Combo.class).get(0);
		target.select(0);
		// Table and Combo select() fire no Selection event, so listeners are notified by hand.
		target.notifyListeners(SWT.Selection, new Event());
		SqlMigrationJobsTest.chooseSqlConnection();
		find(tab, Link.class, l -> l.getText().contains("connect to a SQL server")).notifyListeners(SWT.Selection, new Event());
		// The link connects asynchronously; the tab holds the SQL connection only once it is
		// established.
		waitFor(() -> tab.getSqlConnection() != null, 30);

		// the unit's target database cell offers the server's schemas
		answer("Select a Database", "OK", d -> {
			Table t = findAll(d, Table.class).get(0);
			t.setSelection(List.of(t.getItems()).stream().filter(i -> i.getText().equals("public")).findFirst().orElseThrow());
			t.notifyListeners(SWT.Selection, new Event());
		});
		((ViewerColumn) units.getColumn(2).getData("org.eclipse.jface.columnViewer")).getViewer().editElement(units.getItem(0).getData(), 2);
		assertEquals("public", units.getItem(0).getText(2));

		// Registered before Run because the confirmation dialog blocks until answered.
		answer("Confirm Migration", "OK", null);
		SqlMigrationJobsTest.tool(tab, "Run migration").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> {
			try {
				// 10 people × 2 tags = 20 rows means the last table is filled.
				return rows("SELECT count(*) FROM people_tags").equals(List.of("20"));
			} catch (Exception e) {
				// Querying before the migration creates the table throws; that counts as not done
				// yet.
				return false;
			}
		}, 60);
		// Each zip is 1000 + i, so person 1 gives 1001 and person 10 gives 1010.
		assertEquals(List.of("1 p1 c1 1001", "10 p10 c10 1010"), rows("SELECT p._id || ' ' || p.name || ' ' || a.city || ' ' || a.zip"
				+ " FROM people p JOIN people_address a ON a.id = p.address_fk WHERE p._id IN (1, 10) ORDER BY p._id"));
		// Ordering by index keeps the array order: person 3's tags are t3 then vip.
		assertEquals(List.of("t3", "vip"), rows("SELECT t.string FROM people_tags t JOIN people p ON p.id = t.parent_fk WHERE p._id = 3 ORDER BY t.index"));
		// Array subdocuments go through people_items, which points at people_items_object through
		// the quoted, mixed-case Object_fk column.
		assertEquals(List.of("s7 7"), rows("SELECT o.sku || ' ' || o.qty FROM people_items i JOIN people p ON p.id = i.parent_fk"
				+ " JOIN people_items_object o ON o.id = i.\"Object_fk\" WHERE p._id = 7"));
	}

	@Test
	void logLineNamesTheDocumentIdThenTheFieldPath() throws Exception {
		java.nio.file.Path log = java.nio.file.Path.of(System.getProperty("user.home"), "Documents", "migration", "crm_pets.sql.log");
		// The migration's default folder under the test's own home may not exist yet.
		java.nio.file.Files.createDirectories(log.getParent());
		MigrationToSqlTab tab = openMigration("pets");
		// target: Directory, the default folder
		Combo target = findAll(tab, Combo.class).get(0);
		// Index 1 is Directory, so the SQL goes to a file beside this log.
		target.select(1);
		target.notifyListeners(SWT.Selection, new Event());
		answer("Confirm Migration", "OK", null);
		SqlMigrationJobsTest.tool(tab, "Run migration").notifyListeners(SWT.Selection, new Event());
		waitFor(() -> java.nio.file.Files.exists(log) && log.toFile().length() > 0, 60);
		// The assertion message prints the whole log if the expected line is missing.
		assertTrue(java.nio.file.Files.readString(log).contains("'1', 'pets.age': Value has unexpected type"), java.nio.file.Files.readString(log));
	}

	@Test
	void unitMappingsOpenWithTheirContextMenu() throws Exception {
		MigrationToSqlTab tab = openMigration("people");
		// Mappings acts on the selected unit.
		findAll(tab, Table.class).get(0).setSelection(0);
		// the unit's Mappings open its mapping tree, whose context menu offers Edit on the root mapping
		SqlMigrationJobsTest.tool(tab, "Mappings").notifyListeners(SWT.Selection, new Event());
		Tree tree = findAll(tab, MappingTreeComposite.class).get(0).getTreeViewer().getTree();
		waitFor(() -> tree.getItemCount() > 0, 30);
		tree.setSelection(tree.getItem(0));
		// The Show event fills the context menu for the current selection.
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		assertTrue(tree.getMenu().getItem(0).getText().startsWith("Edit"), tree.getMenu().getItem(0).getText());
	}

	@Test
	void twoColumnForeignKeyReferencesBothColumns() throws Exception {
		TableDefinition child = new TableDefinition("fk_child");
		// Both columns share the constraint name fk_child_parent, so they form one two-column key
		// to fk_parent.
		child.addColumn("a", new ColumnInfo(SqlType.INT32), "fk_parent", "a", "fk_child_parent");
		child.addColumn("b", new ColumnInfo(SqlType.INT32), "fk_parent", "b", "fk_child_parent");
		AbstractSqlBuilder dialect = Dialects.forFormat(SqlFormat.POSTGRE);
		dialect.registerTable(child);
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(URL, "postgres", "secret");
				java.sql.Statement st = c.createStatement()) {
			// fk_parent's composite primary key (a, b) is what a two-column foreign key can
			// reference.
			st.execute("DROP TABLE IF EXISTS fk_child, fk_parent; CREATE TABLE fk_parent (a int, b int, PRIMARY KEY (a, b)); CREATE TABLE fk_child (a int, b int)");
			st.execute(dialect.addForeignKeysSql("fk_child").toSqlString());
		}
		// A single constraint row shows one key covering both columns rather than two separate
		// ones.
		assertEquals(List.of("fk_child_parent"), rows("SELECT conname FROM pg_constraint WHERE conrelid = 'fk_child'::regclass AND contype = 'f'"));
	}
}
