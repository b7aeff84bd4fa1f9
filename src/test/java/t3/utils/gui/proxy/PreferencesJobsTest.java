package t3.utils.gui.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection3;
import app.utils.settings.AppProperties;
import app.utils.settings.AppPropertiesManager;
import eldanex.mongodb.app.LaunchedApp;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.settings.ProxySettings;
import t3.utils.treeview.ConnectionNode;

/**
 * Edit > Preferences... as a person uses it (a changed setting is kept, saved and applied), Help > About... and
 * Help > Check for Updates... against an updates file on this machine.
 */
class PreferencesJobsTest {

	static Path updates;
	/** Where stubs/account-server/browser's URL recorder, the desktop's https handler here, writes the URL it is given. */
	static final Path OPENED_URL = Path.of("target/sign-in-url");

	@BeforeAll
	static void start() throws Throwable {
		// the desktop's browser, as the README's run sets it (before GTK reads it): no page is fetched
		LaunchedApp.useUrlRecorderAsBrowser();
		// the installer's compiler variables, as a built installer reads them from its configuration
		updates = Files.createTempDirectory("updates").resolve("updates.xml");
		System.setProperty("install4j.sys.updatesUrl", updates.toUri().toString());
		System.setProperty("install4j.changelog_url", updates.resolveSibling("changelog.txt").toUri().toString());
		System.setProperty("install4j.sys.version", "2025.2.0");
		LaunchedApp.start();
	}

	@AfterAll
	static void stop() {
		LaunchedApp.stop();
	}

	static final String PAGE_SIZE = "Initial page size when showing result documents (Table, Tree and JSON views):";

	/** Once the Preferences dialog shows the page size field (its pages are built after it opens), uses it and presses the button. */
	static void inPreferences(Consumer<Text> use, String button) {
		LaunchedApp.display.timerExec(200, new Runnable() {
			public void run() {
				Shell s = LaunchedApp.dialog("Preferences");
				Text t = s == null ? null : textAfter(s, PAGE_SIZE);
				if (t == null) {
					LaunchedApp.display.timerExec(200, this);
					return;
				}
				use.accept(t);
				LaunchedApp.press(LaunchedApp.button(s, button));
			}
		});
	}

	/** The text field after the label with this text in the dialog, or null while its page is not built. */
	static Text textAfter(Shell s, String label) {
		Label l = LaunchedApp.find(s, Label.class, x -> label.equals(x.getText()));
		if (l == null) {
			return null;
		}
		List<Control> siblings = Arrays.asList(l.getParent().getChildren());
		return (Text) siblings.get(siblings.indexOf(l) + 1);
	}

	@Test
	void pageSizeChangedInPreferencesIsSavedAndUsedByANewCollectionTab() {
		inPreferences(t -> t.setText("7"), "OK");
		LaunchedApp.menu("Edit/Preferences...");
		assertEquals(7, AppProperties.getInstance().getInitNumDocsInDocsView());
		assertEquals(7, AppPropertiesManager.loadAppProperties().getInitNumDocsInDocsView(), "saved in the settings folder");

		String[] reopened = {null};
		inPreferences(t -> reopened[0] = t.getText(), "Cancel");
		LaunchedApp.menu("Edit/Preferences...");
		assertEquals("7", reopened[0]);

		LaunchedApp.client.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("_id", 1));
		LaunchedApp.connect("shop");
		Connection3 connection = ((ConnectionNode) LaunchedApp.controller.getConnectionNodes().get(0)).getConnection();
		CollectionTab tab = LaunchedApp.window.openCollectionView(connection, "shop", "orders", "orders");
		assertEquals(7, tab.pageSize);
	}

	@Test
	void proxySetInPreferencesAfterACollectionTabWasClosedIsSavedAndUsed() {
		LaunchedApp.client.getDatabase("shop").getCollection("items").insertOne(new org.bson.Document("_id", 1));
		LaunchedApp.connect("shop");
		List<?> nodes = LaunchedApp.controller.getConnectionNodes();
		Connection3 connection = ((ConnectionNode) nodes.get(nodes.size() - 1)).getConnection();
		// the tab builds its AI helper panel; its close box disposes it
		LaunchedApp.window.openCollectionView(connection, "shop", "items", "items").getTabItem().close(true);
		String[] error = {null};
		LaunchedApp.answer("Preferences", null, s -> {
			LaunchedApp.press(LaunchedApp.button(s, "Use proxy server configuration"));
			Combo protocol = LaunchedApp.find(s, Combo.class, c -> Arrays.asList(c.getItems()).contains("HTTP"));
			protocol.select(protocol.indexOf("HTTP"));
			protocol.notifyListeners(SWT.Selection, new Event());
			textAfter(s, "Host name or address:").setText("proxy.example");
			textAfter(s, "Port:").setText("3128");
			// an error shown by OK is read and closed; the dialog then stays open and is closed here
			LaunchedApp.display.timerExec(200, new Runnable() {
				public void run() {
					Shell e = LaunchedApp.dialog("Error");
					if (e != null) {
						error[0] = LaunchedApp.findAll(e, StyledText.class).stream().map(StyledText::getText).toList().toString();
						e.close();
					} else if (!s.isDisposed()) {
						LaunchedApp.display.timerExec(200, this);
					}
				}
			});
			LaunchedApp.press(LaunchedApp.button(s, "OK"));
			if (!s.isDisposed()) {
				s.close();
			}
		});
		DialogLauncher.showPreferences(LaunchedApp.shell, SettingsCategory2.NETWORK);
		assertEquals(null, error[0], "OK shows no error");
		assertEquals("proxy.example:3128", ProxySettings.getInstance().getProxyHost() + ":" + ProxySettings.getInstance().getProxyPort());
		assertEquals("proxy.example", AppPropertiesManager.loadAppProperties().getProxyConfig().getHost(), "saved in the settings folder");
		// the other jobs of this class connect without a proxy
		ProxySettings.getInstance().setProxyEnabled(false);
		AppProperties.getInstance().setProxyEnabled(false);
	}

	@Test
	void preferencesOpenedOnACategoryShowItAndCloseOnOkBeforeTheOtherPagesAreBuilt() {
		String[] selected = {null};
		boolean[] leftOpen = {false};
		// OK at once, as the dialog shows: the pages other than the one asked for are not built yet
		LaunchedApp.answer("Preferences", "OK", s -> {
			Tree tree = LaunchedApp.find(s, Tree.class, t -> true);
			selected[0] = tree.getSelectionCount() == 1 ? tree.getSelection()[0].getText() : null;
		});
		LaunchedApp.display.timerExec(8000, () -> {
			Shell s = LaunchedApp.dialog("Preferences");
			leftOpen[0] = s != null;
			if (s != null) {
				s.close();
			}
		});
		DialogLauncher.showPreferences(LaunchedApp.shell, SettingsCategory2.INTELLISHELL);
		assertEquals("IntelliShell", selected[0]);
		assertFalse(leftOpen[0], "OK closes the dialog");
	}

	@Test
	void jdbcDriversLinkHasItsCopyMenuAndOpensItsPage() throws Exception {
		Files.deleteIfExists(OPENED_URL);
		String page = "https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html";
		boolean[] hadMenu = {false};
		LaunchedApp.answer("Preferences", "Cancel", s -> {
			Link link = LaunchedApp.find(s, Link.class, l -> l.getText().contains(page));
			hadMenu[0] = link.getMenu() != null;
			// a click on the link's text, as SWT reports it
			Event click = new Event();
			click.text = page;
			link.notifyListeners(SWT.Selection, click);
		});
		DialogLauncher.showPreferences(LaunchedApp.shell, SettingsCategory2.JDBC_DRIVERS);
		assertTrue(hadMenu[0], "the copy menu is there before any click");
		LaunchedApp.waitFor(() -> OPENED_URL.toFile().length() > 0, 30);
		assertEquals(page, Files.readString(OPENED_URL).trim());
	}

	@Test
	void helpAboutOpensTheAboutDialogNotPreferences() {
		String[] opened = {null};
		LaunchedApp.display.timerExec(1000, () -> {
			for (Shell s : LaunchedApp.display.getShells()) {
				if (s != LaunchedApp.shell && s.isVisible()) {
					opened[0] = s.getText();
					s.close();
				}
			}
		});
		LaunchedApp.menu("Help/About...");
		assertTrue(opened[0] != null && opened[0].startsWith("About "), String.valueOf(opened[0]));
	}

	@Test
	void helpCheckForUpdatesOffersTheNewestVersionOfTheUpdatesFile() throws Exception {
		Files.writeString(updates, "<updateDescriptor><entry newVersion=\"2025.1.3\"/><entry newVersion=\"2025.3.0\"/>"
				+ "<entry newVersion=\"2025.2.1\"/></updateDescriptor>");
		LaunchedApp.menu("Help/Check for Updates...");
		// checked off the UI thread; the offer shows as a notice over the main window
		Supplier<Shell> notice = () -> Arrays.stream(LaunchedApp.display.getShells()).filter(s -> s != LaunchedApp.shell && s.isVisible())
				.filter(s -> LaunchedApp.find(s, Label.class, l -> l.getText().endsWith(" 2025.3.0 is available")) != null).findFirst().orElse(null);
		LaunchedApp.waitFor(() -> notice.get() != null, 30);
		notice.get().close();
	}
}
