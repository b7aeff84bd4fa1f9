package t3.utils.connman.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionUriCodec;
import app.utils.connman.ErrorReport;
import app.utils.document.DocumentField2;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;

/**
 * Connects through the connector the way the connection manager does (a connection parsed from a
 * connection string, a progress reporter), then lists databases and collections.
 */
class CursorContextTest {

	/**
	 * Shared by every test; the address holds the port that the connection strings are built from.
	 */
	private static MongoServer server;
	private static InetSocketAddress address;

	@BeforeAll
	static void startServer() {
		server = new MongoServer(new StandInBackend());
		// bind picks the port, which is read back from the returned address.
		address = server.bind();
		// The seeding client is closed right after the two inserts, which create the database and
		// both collections.
		try (MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + address.getPort())) {
			client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
			client.getDatabase("shop").getCollection("customers").insertOne(new Document("name", "Ann"));
		}
	}

	@AfterAll
	static void stopServer() {
		server.shutdownNow();
	}

	@Test
	void connectsAndListsDatabasesAndCollections() throws Exception {
		// parseUri returns a list, and this string names one server, so the first entry is the
		// connection; the timeout keeps a failed connect short.
		final Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + address.getPort() + "/?connectTimeoutMS=5000").getFirst();
		info.setName("local test");
		final ErrorReport report = new ErrorReport();

		final Connection3 connection = CursorContext.getInstance().connect(info, report, null);
		try {
			// When connect returns, the progress reporter must already be marked finished.
			assertTrue(report.isFinished());
			assertTrue(connection.getDatabaseNames().contains("shop"), connection.getDatabaseNames().toString());
			// The collection list comes as a future, which is waited on for at most 20 seconds.
			final List<String> collections = connection.getCollectionNamesAsync("shop", false).get(20, TimeUnit.SECONDS);
			assertTrue(collections.contains("orders") && collections.contains("customers"), collections.toString());
			assertFalse(connection.getServerVersion().toFullString().isEmpty());
		} finally {
			CursorContext.getInstance().closeConnection(connection);
		}
	}

	@Test
	void databaseAndCollectionStatisticsAreRead() throws Exception {
		final Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + address.getPort()).getFirst();
		final Connection3 connection = CursorContext.getInstance().connect(info, new ErrorReport(), null);
		try {
			final CompletableFuture<Object> dbStats = new CompletableFuture<>();
			// The success and error callbacks complete the same future, so get either returns the
			// stats or throws what the error callback passed.
			CursorContext.getInstance().fetchDbStats(connection, "shop", dbStats::complete, e -> dbStats.completeExceptionally((Throwable) e));
			final DocumentField2 stats = (DocumentField2) dbStats.get(20, TimeUnit.SECONDS);
			// The seed created exactly two collections in shop.
			assertEquals(2, ((Number) stats.getChild("collections").getValue()).intValue());

			final CompletableFuture<Object> collStats = new CompletableFuture<>();
			CursorContext.getInstance().fetchCollectionInfos(connection, "shop", r -> collStats.complete(r), e -> collStats.completeExceptionally((Throwable) e));
			final List<DocumentField2> perCollection = ((CursorResult) collStats.get(20, TimeUnit.SECONDS)).getDocuments();
			assertEquals(2, perCollection.size());
			// Both seeded collections hold one document, so the first entry has a Count of 1
			// whichever collection it is.
			assertEquals(1, ((Number) perCollection.get(0).getChild("Count").getValue()).intValue());
		} finally {
			CursorContext.getInstance().closeConnection(connection);
		}
	}

	@Test
	void twoThreadsWaitingForTheSameDatabaseBothGetItsCollections() throws Exception {
		final Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + address.getPort()).getFirst();
		// Each round starts on a new connection, where "shop" is not loaded yet, and two threads ask for its
		// collections at once.
		for (int round = 0; round < 5; round++) {
			// A new connection each round, so "shop" is not yet loaded when both threads ask for
			// it.
			final Connection3 connection = CursorContext.getInstance().connect(info, new ErrorReport(), null);
			try {
				// Both threads wait on this latch, so countDown releases them together and they
				// race for the first load.
				final CountDownLatch go = new CountDownLatch(1);
				final List<CompletableFuture<List<?>>> answers = List.of(new CompletableFuture<>(), new CompletableFuture<>());
				for (final CompletableFuture<List<?>> answer : answers) {
					final Thread asker = new Thread(() -> {
						try {
							go.await();
							answer.complete(connection.getCollectionsBlocking("shop", false, false));
						} catch (InterruptedException e) {
							answer.completeExceptionally(e);
						}
					});
					// Daemon threads, so a thread that never returns cannot keep the JVM running
					// after the test.
					asker.setDaemon(true);
					asker.start();
				}
				go.countDown();
				for (final CompletableFuture<List<?>> answer : answers) {
					// The 10-second limit turns a thread that is stuck waiting into a
					// TimeoutException rather than a test that hangs.
					final List<?> collections = answer.get(10, TimeUnit.SECONDS);
					assertTrue(collections.contains("orders") && collections.contains("customers"), collections.toString());
				}
			} finally {
				CursorContext.getInstance().closeConnection(connection);
			}
		}
	}

	@Test
	void refusedConnectionIsReported() throws Exception {
		// Binding and then shutting down gives a port on which nothing listens.
		final MongoServer stopped = new MongoServer(new StandInBackend());
		final int port = stopped.bind().getPort();
		stopped.shutdownNow();
		// The one-second selection and connect timeouts make the refusal come quickly.
		final Connection4 info = ConnectionUriCodec.parseUri("mongodb://127.0.0.1:" + port + "/?serverSelectionTimeoutMS=1000&connectTimeoutMS=1000").getFirst();

		assertThrows(ConnectionException.class, () -> CursorContext.getInstance().connect(info, new ErrorReport(), null));
	}
}
