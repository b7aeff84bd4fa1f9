/*
 * Runs the program's server-command jobs through the launched app: start() seeds shop.orders with
 * three orders and an index on cust, connects, and keeps the first connection node's connection
 * for every test. Each test drives one job through the app's own classes: roles and users, listing
 * and killing a running command, explain, profiling, views and an inline map-reduce. Results are
 * checked through that connection or through the raw client. All tests share the seeded orders, so
 * their expected counts rest on those three documents.
 */
package app.utils.docsview;

import static eldanex.mongodb.app.LaunchedApp.client;
import static eldanex.mongodb.app.LaunchedApp.controller;
import static eldanex.mongodb.app.LaunchedApp.display;
import static eldanex.mongodb.app.LaunchedApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.AggregationOptions;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.utils.CursorResult;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import eldanex.mongodb.app.LaunchedApp;
import t3.eldanex.gui.profiler.ProfilerService;
import t3.utils.connman.connector.CursorContext;
import t3.utils.explain.ActionMode;
import t3.utils.explain.ExplainDocument;
import t3.utils.explain.ExplainStage;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.mapreduce.MapReduceListener;
import t3.utils.mapreduce.MapReduceOutAction;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.treeview.ConnectionNode;
import t3.utils.usermgmt.RoleUserManager;

/** Jobs that rest on the MongoDB stand-in's commands: users and roles, current operations, explain, profiler, views, map-reduce. */
class ServerCommandJobsTest {

	/**
	 * Set once in start() from the first connection node and passed to every job below.
	 */
	static Connection3 connection;
	/**
	 * The shop database reached through the raw client, used to seed data and to check results
	 * without going through the program.
	 */
	static MongoDatabase shop;

	@BeforeAll
	static void start() throws Exception {
		LaunchedApp.start();
		shop = client.getDatabase("shop");
		// Customer a has two orders (amt 5 status A, amt 7 status B) and customer b one (amt 3
		// status A); the later counts of 2, 1 and 3 follow from these.
		shop.getCollection("orders").insertMany(List.of(new Document("cust", "a").append("amt", 5).append("status", "A"),
				new Document("cust", "a").append("amt", 7).append("status", "B"), new Document("cust", "b").append("amt", 3).append("status", "A")));
		// With this index, filters on cust are answered by an index scan, while filters on status
		// scan the whole collection; the explain and profiler checks rely on both plans.
		shop.getCollection("orders").createIndex(new Document("cust", 1));
		LaunchedApp.connect("stand-in");
		connection = ((ConnectionNode) controller.getConnectionNodes().get(0)).getConnection();
	}

	@AfterAll
	static void stop() {
		LaunchedApp.stop();
	}

	@Test
	void connectingOpensNoErrorDialog() {
		// Fails if any visible shell titled "Error" is open after connecting.
		assertFalse(Arrays.stream(display.getShells()).anyMatch(s -> s.isVisible() && "Error".equals(s.getText())));
	}

	@Test
	void manageUsersAndRoles() throws Exception {
		RoleUserManager manager = new RoleUserManager();
		RoleEntry custom = new RoleEntry("orderReader", "shop");
		custom.getChildren().add(new RoleEntry("read", "shop"));
		// The new role inherits read on shop, so the user can be given orderReader before it gets
		// any built-in role.
		manager.createRole(connection, custom);
		assertTrue(manager.getRoles(connection, "shop", true, true).stream().anyMatch(r -> r.getName().equals("orderReader")));

		Role user = new Role("clerk", "shop");
		user.setPassword("secret");
		user.setDocument(new DocumentField2());
		user.addPrivilege(new RoleEntry("orderReader", "shop"));
		manager.createUser(connection, "shop", user);
		// The user object now holds both roles, and updateUser sends both; the expected order
		// below is the order they were added in.
		user.addPrivilege(new RoleEntry("readWrite", "shop"));
		manager.updateUser(connection, "shop", user);
		Role loaded = manager.getUsers(connection, "shop").getFirst();
		assertEquals(List.of("orderReader", "readWrite"), loaded.getPrivileges().stream().map(RoleEntry::getName).toList());

		// Dropping the role also takes it off the user, which leaves only readWrite.
		manager.dropRole(connection, custom);
		assertEquals(List.of("readWrite"), manager.getUsers(connection, "shop").getFirst().getPrivileges().stream().map(RoleEntry::getName).toList());
	}

	@Test
	void currentOperationsListsARunningJobThatKillOpEnds() throws Exception {
		AtomicReference<Exception> slowJob = new AtomicReference<>();
		Thread slow = new Thread(() -> {
			try {
				// The map function busy-waits 6000 ms per document, so the command is still
				// running when the current operations are read and when the kill is sent.
				shop.runCommand(new Document("mapReduce", "orders").append("map", "function () { var t = Date.now(); while (Date.now() - t < 6000) {} emit(this.cust, 1); }")
						.append("reduce", "function (k, v) { return Array.sum(v); }").append("out", new Document("inline", 1)));
			} catch (Exception e) {
				slowJob.set(e);
			}
		});
		slow.start();
		// Gives the thread time to send the command before the operation list is taken.
		Thread.sleep(500);
		CursorResult ops = new CursorResult(FindQuery.createWithConnection(connection, "", "Current Operations"));
		// doExecute runs on this thread and fills ops with one document per current operation.
		new CurrentOpsTask(controller.getDocumentEditor(), connection, null, true, null, new String[1], ops, new DocsViewEvent()).doExecute();
		// The running map-reduce is the operation on namespace shop.orders; orElseThrow fails the
		// test if it is not listed.
		DocumentField2 running = ops.getDocument().getDocuments().stream()
				.filter(op -> "shop.orders".equals(op.getChild("ns").getValue())).findFirst().orElseThrow();

		// An error from the kill is stored in the same reference as the job's own failure, so the
		// message check below would show it.
		assertTrue(CursorContext.getInstance().killOperation(connection, "shop", running, e -> slowJob.set((Exception) e)));
		// The 10 s bound keeps a failed kill from hanging the run, since the three busy-waiting
		// documents would take about 18 s.
		slow.join(10_000);
		// The killed command fails inside the thread, and its message is given as the failure text
		// if the check does not hold.
		assertTrue(slowJob.get().getMessage().contains("operation was interrupted"), slowJob.get().getMessage());
	}

	@Test
	void explainShowsTheIndexScanAndItsCounts() throws Exception {
		ExplainDocument plan = FindQuery.createWithConnection(connection, "shop", "orders").findJson("{cust: 'a'}", null)
				.explain(ActionMode.EXECUTION_STATS);
		Document stats = plan.getDocument().get("executionStats", Document.class);
		// The index scan is the input stage under the root because of the cust index; nReturned is
		// 2, the two orders of customer a.
		assertEquals("IXSCAN", stats.getEmbedded(List.of("executionStages", "inputStage", "stage"), String.class));
		assertEquals(2, stats.getInteger("nReturned"));
		assertNotNull(plan.getRootStage());

		AggregateQuery aggregate = AggregateQuery.createWithPipeline("shop", "orders", List.of(new Document("$match", new Document("status", "A")),
				new Document("$group", new Document("_id", "$cust"))), AggregationOptions.builder().build());
		aggregate.setConnection(connection);
		Document stages = aggregate.explain(ActionMode.EXECUTION_STATS).getDocument();
		// Entry 1 of the stages list gives 2: the orders with status A belong to customers a and
		// b, which makes two groups.
		assertEquals(2, stages.getList("stages", Document.class).get(1).getInteger("nReturned"));
	}

	@Test
	void explainSizesACollectionScanByTheDocumentsItExamines() throws Exception {
		ExplainDocument plan = FindQuery.createWithConnection(connection, "shop", "orders").findJson("{status: 'A'}", null)
				.explain(ActionMode.EXECUTION_STATS);
		// The last view under the root stage is the collection scan, since status has no index.
		ExplainStage scan = plan.getRootStage().getViews().getLast();
		assertEquals("Collection scan", scan.getTitle());
		// Both figures are 3, all the orders the scan examines, although only 2 of them match
		// status A.
		assertEquals(3, scan.getIoTarget().getMinVersion());
		assertEquals(3, scan.getRowCount());
	}

	@Test
	void profilerRecordsTheQueriesOfItsDatabase() throws Exception {
		ProfilerService profiler = new ProfilerService();
		// Profiles only operations whose op is query; getPermitted must be true for the recording
		// to take place.
		assertTrue(profiler.setProfiling(connection, "shop", new Document("op", "query"), true).getPermitted());
		// This count is not among the expected entries below, which hold only the two finds that
		// follow.
		FindQuery.createWithConnection(connection, "shop", "orders").findJson("{status: 'A'}", null).countWithTimeout(0);
		shop.getCollection("orders").find(new Document("status", "A")).into(new ArrayList<>());
		shop.getCollection("orders").find(new Document("cust", "b")).into(new ArrayList<>());
		// Profiling is switched off before system.profile is read, so no later query adds entries.
		profiler.setProfiling(connection, "shop", new Document(), false);

		List<Document> profiled = shop.getCollection("system.profile").find().into(new ArrayList<>());
		// The find on status scans the collection and returns 2; the find on cust b uses the cust
		// index and returns 1.
		assertEquals(List.of("COLLSCAN", "IXSCAN {cust : 1}"), profiled.stream().map(p -> p.getString("planSummary")).toList());
		assertEquals(List.of(2, 1), profiled.stream().map(p -> p.getInteger("nreturned")).toList());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aViewListsTheDocumentsOfItsPipeline() {
		shop.runCommand(new Document("create", "statusA").append("viewOn", "orders")
				.append("pipeline", List.of(new Document("$match", new Document("status", "A")))));
		// The view must be listed through the app's connection with type "view", and not as a
		// plain collection.
		assertTrue(connection.getDatabase("shop").listCollections().into(new ArrayList<>()).stream()
				.anyMatch(c -> c.getString("name").equals("statusA") && c.getString("type").equals("view")));
		List<Document> docs = new ArrayList<>();
		((MongoCollection<Document>) FindQuery.createWithConnection(connection, "shop", "statusA").getMongoCollection()).find().into(docs);
		// The amounts of the two status A orders, in their insertion order.
		assertEquals(List.of(5, 3), docs.stream().map(d -> d.getInteger("amt")).toList());
	}

	@Test
	void mapReduceReturnsItsInlineResult() {
		AtomicReference<List<?>> results = new AtomicReference<>();
		// A dynamic proxy implements the listener: setResults stores its list, and every other
		// call is ignored.
		MapReduceListener listener = (MapReduceListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MapReduceListener.class},
				(proxy, method, args) -> {
					if (method.getName().equals("setResults")) {
						results.set((List<?>) args[0]);
					}
					// Methods returning a primitive boolean must get a non-null value from the
					// proxy handler, or the call throws; false is returned for them.
					return method.getReturnType() == boolean.class ? false : null;
				});
		// The INLINE out action sends the results to the listener instead of writing them to a
		// collection.
		Map<String, Object> options = new HashMap<>(Map.of("outAction", MapReduceOutAction.INLINE));
		LaunchedApp.window.getConnectionManager().getScriptRunner().mapReduce(connection, "shop", "orders",
				"function () { emit(this.cust, this.amt); }", "function (k, v) { return Array.sum(v); }", options, listener);
		// Map-reduce reports asynchronously, so this polls until setResults has delivered a list.
		waitFor(() -> results.get() != null, 30);
		// One result per emitted key: customers a and b.
		assertEquals("[a, b]", results.get().stream().map(f -> ((DocumentField2) f).getName()).toList().toString());
	}
}
