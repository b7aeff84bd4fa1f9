package eldanex.mongodb.app;

import static eldanex.mongodb.app.LaunchedApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.utils.export.sqlimport.SqlImportTab;

/**
 * Collection > Import... > SQL: a table of the PostgreSQL that .ci/run starts (SQL_TEST_PORT) read into the
 * selected collection through a saved SQL connection. (Collection > Export... > SQL writes a file or the
 * clipboard only: it has no SQL server as target.)
 */
class SqlServerImportExportJobsTest {

	@BeforeAll
	static void up() throws Exception {
		SqlMigrationJobsTest.createShop();
		// a column named by a seconds timestamp, as a pivot of visits by day gives
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + SqlMigrationJobsTest.PORT + "/postgres", "postgres", "secret");
				java.sql.Statement st = c.createStatement()) {
			st.execute("ALTER TABLE shop.customers ADD COLUMN \"visits.1700000000\" int DEFAULT 3");
		}
		start();
		client.getDatabase("shop").createCollection("customers");
		connectSaved("sqlimport");
	}

	@Test
	void sqlImportReadsATableOfASavedSqlConnectionIntoTheSelectedCollection() {
		SqlMigrationJobsTest.createConnection(new AtomicReference<>());
		select("shop", "customers");
		answer("Import", "Finish", s -> {
			Button sql = find(s, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && b.getText().equals("SQL"));
			sql.setSelection(true);
			sql.notifyListeners(SWT.Selection, new Event());
		});
		menu("Collection/Import...");
		waitFor(() -> find(shell, Composite.class, SqlImportTab.class::isInstance) != null, 20);
		Composite tab = find(shell, Composite.class, SqlImportTab.class::isInstance);

		// the source: the saved connection chosen in the SQL connection manager, then its table
		SqlMigrationJobsTest.chooseSqlConnection();
		find(tab, Link.class, l -> l.getText().contains("Click here to connect")).notifyListeners(SWT.Selection, new Event());
		answer("Select the table to import", "OK", d -> {
			Tree tree = findAll(d, Tree.class).get(0);
			waitFor(() -> {
				pump(200);
				return SqlMigrationJobsTest.rows(tree).stream().anyMatch(r -> r.getText().equals("customers"));
			}, 30);
			TreeItem row = SqlMigrationJobsTest.rows(tree).stream().filter(r -> r.getText().equals("customers")).findFirst().orElseThrow();
			tree.setSelection(row);
			Event e = new Event();
			e.item = row;
			tree.notifyListeners(SWT.Selection, e);
		});
		find(tab, Link.class, l -> l.getText().contains("select a table")).notifyListeners(SWT.Selection, new Event());
		// the table's seven columns are listed once its schema is read
		waitFor(() -> find(tab, Table.class, t -> t.getItemCount() == 7) != null, 30);

		answer("Confirm Import", "OK", null);
		SqlMigrationJobsTest.tool(tab, "Run").notifyListeners(SWT.Selection, new Event());
		var customers = client.getDatabase("shop").getCollection("customers");
		waitFor(() -> customers.countDocuments() == 12, 30);
		Document first = customers.find(new Document("id", 1)).first();
		assertEquals("c1", first.get("name"));
		assertEquals(false, first.get("vip"));
		assertEquals(new Decimal128(new BigDecimal("1.50")), first.get("credit"));
		assertInstanceOf(java.util.Date.class, first.get("born"));
		assertInstanceOf(java.util.Date.class, first.get("joined"));
		// an index too large to fill up to with nulls stays in its column's name
		assertEquals(3, first.get("visits.1700000000"));
	}
}
