package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.connman.DeploymentType;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.gui.theming.ThemeSettings;

/**
 * The program as the launcher starts it (settings, state, theme, main window, controller) with a
 * test licence, and a connection to an in-process MongoDB holding shop.orders. Used by the tests
 * of the aggregation editor, the SQL tab and IntelliShell.
 */
public final class RuntimeFixture {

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

	public static MongoServer server;
	public static Connection3 connection;
	public static Display display;
	public static Shell shell;

	private RuntimeFixture() {
	}

	/** Starts everything once a JVM (the main window is a singleton); each test class sets the licence. */
	public static void start() throws Exception {
		// A later test class in the same JVM reuses server, window and connection; only the
		// licence, which stop clears, is set again.
		if (server != null) {
			AppInfo.setLicense(TEST_LICENSE);
			return;
		}
		server = new MongoServer(new StandInBackend());
		InetSocketAddress address = server.bind();
		// stop only resets the licence, so the server is shut down when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		AppInfo.initialize();
		AppProperties.reloadInstance();
		StateManager.initialize();
		AppInfo.setLicense(TEST_LICENSE);
		// The theme is read from the properties, so it comes after they are reloaded.
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		shell = new Shell(display);
		// the main window's dock reads the launcher's main shell
		java.lang.reflect.Field mainShell = eldanex.mongodb.app.AppLauncher.class.getDeclaredField("mainShell");
		// The field is private, so it is set through reflection before the window is made.
		mainShell.setAccessible(true);
		mainShell.set(null, shell);
		new eldanex.mongodb.app.AppController(AppWindow.getOrCreate(shell));
		Connection4 info = new Connection4();
		info.setConnectionType(DeploymentType.STANDALONE);
		info.setStandaloneServer(new ServerAddress2("127.0.0.1", address.getPort()));
		connection = CursorContext.getInstance().connectDefault(info);
		// Quantities 2, 5 and 1: a $match on qty greater than 1 keeps two orders.
		connection.getDatabase2("shop").getCollection("orders").insertMany(Arrays.asList(
				new Document("item", "a").append("qty", 2), new Document("item", "b").append("qty", 5),
				new Document("item", "a").append("qty", 1)));
		// as the connection tree does when the database is expanded
		connection.getCollectionsBlocking("shop", false, false);
	}

	/** Back to the unlicensed state for the tests that follow. */
	public static void stop() {
		AppInfo.setLicense(License.NONE);
	}

	/** Runs the event loop until the condition holds (at most 20 seconds). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The timer wakes sleep within 50 ms, so a condition changed off the UI thread is
				// checked again even with no events.
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		// Checked once more after the loop, so a timeout fails instead of returning quietly.
		assertTrue(condition.getAsBoolean(), "timed out");
	}
}
