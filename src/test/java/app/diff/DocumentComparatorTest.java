package app.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMapping;
import app.compare.FieldMatchRule;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.compare.PathMode;
import app.compare.SyncStatus;
import app.compare.model.CollectionDiff;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionUriCodec;
import t3.utils.connman.connector.CursorContext;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;

/**
 * Data compare: two collections compared through the connection the program opens.
 */
class DocumentComparatorTest {

	private MongoServer server;
	private Connection3 connection;

	@BeforeEach
	void start() throws Exception {
		// A fresh server per test, so each test starts with collections a and b as filled below.
		server = new MongoServer(new StandInBackend());
		InetSocketAddress address = server.bind();
		Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + address.getPort()).getFirst();
		connection = info.openConnection();
		var db = connection.getClient().getDatabase("shop");
		db.getCollection("a").insertMany(Arrays.asList(new Document("_id", 1).append("n", "x"),
				new Document("_id", 2).append("n", "y"), new Document("_id", 3).append("n", "z")));
		// a holds _id 1, 2, 3 and b holds _id 1, 2, 4: one identical pair, one differing (_id 2),
		// one document only in a and one only in b.
		db.getCollection("b").insertMany(Arrays.asList(new Document("_id", 1).append("n", "x"),
				new Document("_id", 2).append("n", "changed"), new Document("_id", 4).append("n", "w")));
	}

	@AfterEach
	void stop() {
		// The program's connection is closed before the server it points at shuts down.
		CursorContext.getInstance().closeConnection(connection);
		server.shutdownNow();
	}

	@Test
	void comparesTwoCollectionsById() {
		UUID id = connection.getInfo().getId();
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "a", "{}", null),
				new CollectionConfig(id, "shop", "b", "{}", null), true, null, FieldSelection.ALL_FIELDS, null, null);
		// One client serves both sides because both collections are in the same database.
		SyncStatus status = new DocumentComparator(null).compare(config, connection.getClient(), connection.getClient());
		CollectionDiff diff = new CollectionDiff(status);
		diff.recompute();

		assertEquals(1, status.getPending());
		assertEquals(1, diff.getDiffering().size());
		// The differing pair is the one with _id 2.
		assertEquals(2, diff.getDiffering().get(0).getSourceValue());
		assertEquals(1, diff.getSourceOnly().size());
		assertEquals(1, diff.getTargetOnly().size());
		assertEquals(3, status.getLastVersion());
	}

	@Test
	void matchesOnFieldsIgnoringFieldsAndCountsMultipleAndMissingMatches() {
		var db = connection.getClient().getDatabase("shop");
		db.getCollection("c").insertMany(Arrays.asList(new Document("_id", 1).append("sku", "p").append("ts", 1),
				new Document("_id", 2).append("sku", "q").append("ts", 1), new Document("_id", 3)));
		db.getCollection("d").insertMany(Arrays.asList(new Document("_id", 10).append("sku", "p").append("ts", 2),
				new Document("_id", 11).append("sku", "q"), new Document("_id", 12).append("sku", "q")));
		UUID id = connection.getInfo().getId();
		FieldMatcher ignored = new FieldMatcher();
		ignored.add(new FieldMatchRule("_id", PathMode.ABSOLUTE_PATH));
		ignored.add(new FieldMatchRule("ts", PathMode.ABSOLUTE_PATH));
		FieldMatcher matchFields = new FieldMatcher();
		matchFields.add(new FieldMatchRule("sku", PathMode.ABSOLUTE_PATH));
		// Documents are paired on sku, and _id and ts are left out of the comparison.
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "c", "{}", null),
				new CollectionConfig(id, "shop", "d", "{}", null), false, matchFields, FieldSelection.IGNORE_FIELDS, null,
				ignored);
		SyncStatus status = new DocumentComparator(null).compare(config, connection.getClient(), connection.getClient());

		// "p" pairs 1 with 10, which differ in the ignored _id and ts only; "q" is 1:2; _id 3 lacks sku
		assertEquals(1, status.getPending());
		assertEquals(0, status.getItems().size());
		assertEquals(1, status.getResults().size());
		assertEquals(1, status.getProcessed());
		assertEquals(new org.apache.commons.math3.util.Pair<>(1, 0), FieldMapping.totalCounts(status.getResults()));
	}

	@Test
	void numbersEqualStillComparesFractionsWithTolerance() {
		var db = connection.getClient().getDatabase("shop");
		db.getCollection("g").insertOne(new Document("_id", 1).append("v", 1.25));
		// The values differ by 1e-10, below the 1.0E-6 tolerance, so no differing item is
		// reported.
		db.getCollection("h").insertOne(new Document("_id", 1).append("v", 1.2500000001));
		UUID id = connection.getInfo().getId();
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "g", "{}", null),
				new CollectionConfig(id, "shop", "h", "{}", null), true, null, FieldSelection.ALL_FIELDS, null, null,
				ComparisonConfig.jA, true, true, 1.0E-6);
		SyncStatus status = new DocumentComparator(null).compare(config, connection.getClient(), connection.getClient());

		assertEquals(1, status.getPending());
		assertEquals(0, status.getItems().size());
	}

	@Test
	void toleranceKeepsNestedFieldNamesApart() {
		var db = connection.getClient().getDatabase("shop");
		// Both hold 1.5, but under the different names a and b. The tolerance must not pair fields
		// by value, so one differing item remains.
		db.getCollection("e").insertOne(new Document("_id", 1).append("m", new Document("a", 1.5)));
		db.getCollection("f").insertOne(new Document("_id", 1).append("m", new Document("b", 1.5)));
		UUID id = connection.getInfo().getId();
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(id, "shop", "e", "{}", null),
				new CollectionConfig(id, "shop", "f", "{}", null), true, null, FieldSelection.ALL_FIELDS, null, null,
				ComparisonConfig.jA, false, true, 1.0E-6);
		SyncStatus status = new DocumentComparator(null).compare(config, connection.getClient(), connection.getClient());

		assertEquals(0, status.getPending());
		assertEquals(1, status.getItems().size());
	}
}
