package t3.eldanex.gui.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.system.AppContext;
import app.system.SystemEnvironment;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionUriCodec;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.export.SqlColumnMapping;
import t3.eldanex.gui.aggregation.RuntimeFixture;
import t3.eldanex.gui.schema.tree.RootNode;
import t3.utils.export.source2.ScanOptions;

/**
 * The reschema job as the reschema tab runs it: shop.orders is scanned, a target schema is built
 * from the scan (as the add-target wizard does) with "item" renamed to "product", and the run
 * writes the reshaped documents into shop.orders_v2.
 */
class ReschemaActionTest {

	private static Path home;

	@BeforeAll
	static void start() throws Exception {
		// The app's home directory is a fresh temporary one, so whatever it writes under home
		// during this run goes there.
		home = Files.createTempDirectory("reschema-home");
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
		RuntimeFixture.start();
	}

	@AfterAll
	static void stop() {
		RuntimeFixture.stop();
		// Restores the default environment for the tests that run after this class.
		AppContext.initDefaults();
	}

	@Test
	void runReschemaWritesReshapedDocumentsToTheTarget() throws Exception {
		int port = RuntimeFixture.server.getLocalAddress().getPort();
		Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + port).getFirst();
		info.setName("reschema test");
		// The connection is registered with the connection manager the action is given; source and
		// target refer to it only by its id.
		ConnectionManager2.getInstance().insertItems(-1, List.of(info));

		CollectionSource source = new CollectionSource(info.getId(), "shop", "orders");
		MigrationUnit unit = new MigrationUnit(source, new ScanSettings());

		// the scan of the reschema panel
		AtomicReference<DocumentField2> scanned = new AtomicReference<>();
		new ScanOptions().exportAsync(source.fetchLimited(RuntimeFixture.connection, ScanMode.FULL, 1000),
				(result, spec, count) -> scanned.set((DocumentField2) result), e -> { });
		// The scan reports through its callback on another thread, so wait until it has delivered
		// the root.
		RuntimeFixture.waitFor(() -> scanned.get() != null);
		// For each top-level field path, the weight of each of its types: the breakdown
		// RootNode.fromSchema builds the target from.
		Map<String, Map<FieldType, Double>> weights = new HashMap<>();
		for (DocumentField field : (List<DocumentField>) scanned.get().getChildren()) {
			Map<FieldType, Double> types = new HashMap<>();
			for (Map.Entry<FieldType, Double> entry : SqlColumnMapping.getWeightedTypes(field)) {
				types.put(entry.getKey(), entry.getValue());
			}
			weights.put(field.getPath(), types);
		}
		unit.setSourceSchema(scanned.get());
		unit.setTypeBreakdown(weights);

		// the target the add-target wizard builds from the scanned source, one field renamed
		CollectionRef target = new CollectionRef(info.getId(), "shop", "orders_v2");
		RootNode schema = RootNode.fromSchema(target, unit.getTypeBreakdown(), scanned.get());
		assertNotNull(schema.findByPath("item"));
		schema.findByPath("item").setName("product");
		unit.getSchemas().put(target, schema);
		Reschema reschema = new Reschema();
		reschema.addUnit(unit);

		new ReschemaAction(AppWindow.getInstance().getOperationController(), ConnectionManager2.getInstance(),
				() -> RuntimeFixture.shell).runReschema(reschema, false);

		var written = RuntimeFixture.connection.getDatabase2("shop").getCollection("orders_v2");
		// The run writes asynchronously, so wait until all three of the source's documents have
		// arrived.
		RuntimeFixture.waitFor(() -> written.countDocuments() == 3);
		Document first = written.find(new Document("qty", 5)).first();
		assertNotNull(first);
		// The value moves to the new name and the old key is gone, not copied alongside it.
		assertEquals("b", first.get("product"));
		assertFalse(first.containsKey("item"));
	}
}
