package eldanex.mongodb.app;

import static java.lang.foreign.ValueLayout.ADDRESS;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.connman.ConnectMode;
import app.utils.connman.Connection4;
import app.utils.settings.AppProperties;
import app.utils.state.StateManager;
import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.gui.theming.ThemeSettings;

/**
 * The program as AppLauncher.run builds it after its licence check, every start-up step that follows
 * included, with a licence set by the test's own call, a fresh home folder and the MongoDB stand-in of
 * stubs/mongo-server on a free port of 127.0.0.1. One a JVM (the main window is one a process).
 */
public final class LaunchedApp {
	public static MongoServer server;
	public static int port;
	public static MongoClient client;
	public static Display display;
	public static Shell shell;
	public static AppWindow window;
	public static AppController controller;
	private static boolean closingUnansweredDialogs;

	private LaunchedApp() {
	}

	public static void start() throws Exception {
		start(EnumSet.of(Edition.ENTERPRISE));
	}

	public static void start(EnumSet<Edition> editions) throws Exception {
		if (server != null) {
			AppInfo.setLicense(licence(editions));
			return;
		}
		System.setProperty("user.home", Files.createTempDirectory("app-home").toString());
		server = new MongoServer(new StandInBackend());
		InetSocketAddress address = server.bind();
		port = address.getPort();
		client = MongoClients.create("mongodb://127.0.0.1:" + port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		AppInfo.initialize();
		AppProperties.reloadInstance();
		AppProperties.getInstance().initToolGroups();
		StateManager.initialize();
		ThemeSettings.instance.setTheme(AppProperties.getInstance().getTheme());
		display = Display.getDefault();
		ThemeSettings.instance.applyTheme(display);
		shell = new Shell(display, SWT.SHELL_TRIM);
		set("mainShell", shell);
		StateManager.getInstance().start();
		// the test's own licence: the jobs are tested behind the licence check
		AppInfo.setLicense(licence(editions));
		window = AppWindow.getOrCreate(shell);
		set("mainWindow", window);
		launcherStep("initializeInstallId");
		controller = new AppController(window);
		set("appController", controller);
		controller.applySettings();
		window.bringToFront();
		launcherStep("initializeTelemetry");
		app.utils.connman.ConnectionManager2 connections = controller.getConnectionManager();
		app.utils.connman.DefaultConnectionInfoLookup.setLookup(connections);
		app.docs.ui.BaseAnalysisManager analysis = new app.analysis.AnalysisManager(connections);
		analysis.setRefreshAction(() -> window.applyResetFlags(AppWindow.getShell()));
		window.setAnalysisManager(analysis);
		window.runStartupChecks();
		app.task2.TaskManager.getInstance().loadTasks();
		app.task2.TaskManager.getInstance().fixDuplicateScriptIds();
		app.task2.TaskScheduler.INSTANCE.start();
		launcherStep("registerBackgroundServices");
		shell.setSize(1500, 950);
		shell.setLocation(0, 0);
		window.bringToFront();
		pump(500);
	}

	/** Back to the unlicensed state. */
	public static void stop() {
		AppInfo.setLicense(License.NONE);
	}

	private static void set(String field, Object value) throws Exception {
		Field f = AppLauncher.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** One of AppLauncher.run's own private steps, run as the launcher runs it. */
	static void launcherStep(String name) throws Exception {
		Method m = AppLauncher.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(null);
	}

	static License licence(EnumSet<Edition> editions) {
		return new License() {
			public String getName() { return "test"; }
			public String getDisplayName() { return "test"; }
			public String getDisplayInfoString() { return "test"; }
			public String toCrashReportEditionFieldText() { return "test"; }
			public <V> V accept(LicenseVisitor<V> visitor) { return null; }
			public EnumSet<Edition> getEditions() { return editions; }
			public LicenseStatus getStatus() { return LicenseStatus.active("test"); }
		};
	}

	/** Connects to the stand-in as the connection dialog's Connect does; the new connection's info. */
	public static Connection4 connect(String name) {
		return connect(name, false);
	}

	/** Connects as connect does, to a connection first saved in the connection manager as its Save does. */
	public static Connection4 connectSaved(String name) {
		return connect(name, true);
	}

	static Connection4 connect(String name, boolean saved) {
		Connection4 info = new Connection4();
		info.setName(name);
		info.setHostAndPort("127.0.0.1", String.valueOf(port));
		info.applyDefaults();
		if (saved) {
			app.utils.connman.ConnectionManager2.getInstance().getResourceCache().storeConnections(List.of(info));
		}
		int before = controller.getConnectionNodes().size();
		controller.startConnection(info, window.createSessionFactory(), null, ConnectMode.CONNECT);
		waitFor(() -> controller.getConnectionNodes().size() > before, 30);
		return info;
	}

	/** Selects a collection of the last connection in the connection tree, as a click on it does. */
	public static void select(String database, String collection) {
		app.eldanex.gui.ConnectionTreeView tree = window.getResultsView();
		List<?> nodes = controller.getConnectionNodes();
		app.utils.connman.Connection3 c = ((t3.utils.treeview.ConnectionNode) nodes.get(nodes.size() - 1)).getConnection();
		waitFor(() -> {
			tree.getTreeViewer().expandToLevel(4);
			pump(100);
			return tree.findCollectionNode(c, database, collection) != null;
		}, 30);
		tree.selectElement(tree.findCollectionNode(c, database, collection), true);
		pump(200);
	}

	/** A database's node once the connection tree has loaded its children, as expanding it does. */
	public static t3.utils.treeview.DatabaseNode loadedDatabase(t3.utils.treeview.ConnectionNode connection, String name) {
		t3.utils.treeview.DatabaseNode db = connection.findChild(name);
		java.util.concurrent.atomic.AtomicBoolean loaded = new java.util.concurrent.atomic.AtomicBoolean();
		window.getResultsView().refreshNodeThen(db, () -> loaded.set(true));
		waitFor(loaded::get, 20);
		return db;
	}

	/** Runs the event loop for this long. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
	}

	/** Runs the event loop until the condition holds; fails the test after the timeout. */
	public static void waitFor(BooleanSupplier done, long seconds) {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		assertTrue(done.getAsBoolean(), "timed out after " + seconds + " s");
	}

	/** Makes stubs/account-server/browser's URL recorder the desktop's https handler, as the README's run sets it; call before GTK reads it. */
	public static void useUrlRecorderAsBrowser() throws Throwable {
		MethodHandle setenv = Linker.nativeLinker().downcallHandle(Linker.nativeLinker().defaultLookup().find("setenv").orElseThrow(),
				FunctionDescriptor.of(JAVA_INT, ADDRESS, ADDRESS, JAVA_INT));
		try (Arena arena = Arena.ofConfined()) {
			String browser = Path.of("stubs/account-server/browser").toAbsolutePath().toString();
			int rc = (int) setenv.invokeExact(arena.allocateFrom("XDG_DATA_DIRS"), arena.allocateFrom(browser + ":/usr/local/share:/usr/share"), 1);
			rc = (int) setenv.invokeExact(arena.allocateFrom("XDG_CONFIG_DIRS"), arena.allocateFrom(browser), 1);
		}
	}

	/** The file's text, or "" while it cannot be read (not written yet). */
	public static String read(Path file) {
		try {
			return Files.readString(file);
		} catch (Exception e) {
			return "";
		}
	}

	public static <T extends Widget> List<T> findAll(Composite c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				out.addAll(findAll(composite, type));
			}
		}
		return out;
	}

	public static <T extends Widget> T find(Composite c, Class<T> type, Predicate<T> p) {
		return findAll(c, type).stream().filter(p).findFirst().orElse(null);
	}

	static String plain(String s) {
		return s == null ? "" : s.replace("&", "").trim();
	}

	public static Button button(Composite c, String text) {
		return find(c, Button.class, b -> plain(b.getText()).equals(text));
	}

	public static void press(Widget w) {
		if (w instanceof Button b && (b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
			b.setSelection(!b.getSelection());
		}
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** The visible shell other than the main one with this title, or null. */
	public static Shell dialog(String title) {
		for (Shell s : display.getShells()) {
			if (s != shell && !s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Reports and closes a dialog still open a whole period after it was first seen, so it fails its test
	 * instead of blocking it; one closer a JVM, however many classes ask for it.
	 */
	public static void closeUnansweredDialogs() {
		if (closingUnansweredDialogs) {
			return;
		}
		closingUnansweredDialogs = true;
		display.timerExec(5000, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s != shell && s.isVisible() && s.getData("seen") != null) {
						System.err.println("Unanswered dialog: " + s.getText() + " " + findAll(s, Label.class).stream().map(l -> l.getText()).toList());
						s.close();
					} else if (s != shell && s.isVisible()) {
						s.setData("seen", true);
					}
				}
				display.timerExec(5000, this);
			}
		});
	}

	/**
	 * When a dialog with this title shows, fills it and presses the button (by its text); checked every
	 * 200 ms from the event loop, so it answers dialogs opened by a blocking call.
	 */
	public static void answer(String title, String buttonText, Consumer<Shell> fill) {
		display.timerExec(200, new Runnable() {
			public void run() {
				Shell s = dialog(title);
				if (s == null) {
					display.timerExec(200, this);
					return;
				}
				try {
					if (fill != null) {
						fill.accept(s);
					}
				} catch (RuntimeException e) {
					// a dialog that is not the one expected is closed, so the test fails instead of waiting on it
					s.close();
					throw e;
				}
				if (buttonText != null) {
					press(button(s, buttonText));
				}
			}
		});
	}

	/** The main menu's item at a path such as "Collection/Export..." (mnemonics and accelerators ignored). */
	public static MenuItem menuItem(String path) {
		Menu menu = shell.getMenuBar();
		MenuItem found = null;
		for (String part : path.split("/")) {
			if (menu == null) {
				return null;
			}
			menu.notifyListeners(SWT.Show, new Event());
			found = null;
			for (MenuItem it : menu.getItems()) {
				if (plain(it.getText()).replaceAll("(\\t|\\s{3,}).*$", "").trim().equals(part)) {
					found = it;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			menu = found.getMenu();
		}
		return found;
	}

	/** Fires the main menu's item at this path, as a click does. */
	public static void menu(String path) {
		MenuItem it = menuItem(path);
		assertTrue(it != null, "menu item " + path);
		it.notifyListeners(SWT.Selection, new Event());
	}
}
