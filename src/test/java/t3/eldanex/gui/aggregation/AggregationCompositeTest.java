package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.connman.ClusterType2;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.gui.theming.ThemeSettings;

/** The aggregation editor against an in-process MongoDB: paste a pipeline, run it, read it back. */
class AggregationCompositeTest {

	/** A test's stand-in for a licensed user: the jobs are tested behind the licence check. */
	static final License TEST_LICENSE = new License() {
		public String getName() { return "test"; }
		public String getDisplayName() { return "test"; }
		public String getDisplayInfoString() { return "test"; }
		public String toCrashReportEditionFieldText() { return "test"; }
		public <V> V accept(LicenseVisitor<V> visitor) { return null; }
		public EnumSet<Edition> getEditions() { return EnumSet.of(Edition.PROFESSIONAL); }
		public LicenseStatus getStatus() { return LicenseStatus.active("test"); }
	};

	static MongoServer server;
	static Connection3 connection;
	static Display display;
	static Shell shell;

	@BeforeAll
	static void setUp() throws Exception {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		AppInfo.initialize();
		AppProperties.reloadInstance();
		StateManager.initialize();
		AppInfo.setLicense(TEST_LICENSE);
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		shell = new Shell(display);
		// the main window's dock reads the launcher's main shell
		java.lang.reflect.Field mainShell = eldanex.mongodb.app.AppLauncher.class.getDeclaredField("mainShell");
		mainShell.setAccessible(true);
		mainShell.set(null, shell);
		new eldanex.mongodb.app.AppController(AppWindow.getOrCreate(shell));
		Connection4 info = new Connection4();
		info.setConnectionType(ClusterType2.STANDALONE);
		info.setStandaloneServer(new ServerAddress2("127.0.0.1", address.getPort()));
		connection = CursorContext.getInstance().connectDefault(info);
		connection.getDatabase2("shop").getCollection("orders").insertMany(Arrays.asList(
				new Document("item", "a").append("qty", 2), new Document("item", "b").append("qty", 5),
				new Document("item", "a").append("qty", 1)));
	}

	@AfterAll
	static void tearDown() {
		AppInfo.setLicense(License.NONE);
		shell.dispose();
		server.shutdownNow();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		int[] n = new int[2];
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			boolean r = display.readAndDispatch(); n[r ? 0 : 1]++;
			if (!r) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		System.err.println("DBG loop " + n[0] + " " + n[1]);
		if (!condition.getAsBoolean()) for (Shell s : display.getShells()) System.err.println("DBG shell " + s.getText() + " " + s.isVisible());
		if (!condition.getAsBoolean()) Thread.getAllStackTraces().forEach((t, st) -> { if (t.getName().contains("Aggreg")) { System.err.println("DBG " + t); for (StackTraceElement e : st) System.err.println("DBG   " + e); } });
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	@Test
	void pastedPipelineRunsAndReadsBack() throws Exception {
		java.util.Map<String, Integer> counts = new java.util.HashMap<>();
		for (int t = 1; t < 60; t++) { int tt = t; display.addFilter(t, e -> counts.merge(tt + " " + e.widget.getClass().getSimpleName(), 1, Integer::sum)); }
		boolean[] flag0 = new boolean[1];
		display.asyncExec(() -> flag0[0] = true);
		try { waitFor(() -> flag0[0]); } catch (Throwable x) { System.err.println("DBG before " + x); }
		System.err.println("DBG counts " + counts);
		counts.clear();
		AggregationComposite editor = new AggregationComposite(null, shell, SWT.NONE, false, connection, "shop",
				"orders", false);
		boolean[] flag1 = new boolean[1];
		display.asyncExec(() -> flag1[0] = true);
		try { waitFor(() -> flag1[0]); } catch (Throwable x) { System.err.println("DBG created " + x); }
		editor.writeFile(null, "db.getCollection(\"orders\").aggregate([\n"
				+ "  { $match: { qty: { $gt: 1 } } },\n  { $sort: { qty: -1 } }\n])");
		assertEquals(2, editor.stageEntries.size());
		assertEquals("$match", ((StageEntry2) editor.stageEntries.get(0)).getOperator());

		boolean[] flag = new boolean[1];
		display.asyncExec(() -> flag[0] = true);
		try { waitFor(() -> flag[0]); } catch (Throwable x) { System.err.println("DBG after " + x); }
		System.err.println("DBG counts " + counts);
		editor.runFullPipeline();
		System.err.println("DBG q=" + editor.getLastExecutedQuery() + " pending=" + editor.pendingRuns);
		waitFor(() -> editor.pipelineResults.hasResults());
		assertEquals(2, editor.getLastExecutedQuery().getPipeline().size());

		String script = editor.getScriptText();
		assertTrue(script.contains("aggregate("), script);
		assertTrue(script.contains("$gt"), script);
		editor.dispose();
	}
}
