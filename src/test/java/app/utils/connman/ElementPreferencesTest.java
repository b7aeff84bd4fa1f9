package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.system.AppContext;
import app.system.SystemEnvironment;
import app.utils.AppPaths;
import app.utils.XStreamFactory;

/**
 * Aliases, notes, hidden flags and colours given to connections, databases and collections in the
 * connection tree are kept in roaming settings files, from which the next start reads them.
 */
class ElementPreferencesTest {

	@BeforeAll
	static void useTemporaryHome() throws Exception {
		final Path home = Files.createTempDirectory("prefs-home");
		AppContext.setEnvironment(new SystemEnvironment() {
			@Override
			public File getHomeDir() {
				return home.toFile();
			}
		});
	}

	@AfterAll
	static void restoreHome() {
		AppContext.initDefaults();
	}

	@Test
	void aliasesNotesAndHiddenFlagsAreWrittenToTheSettingsFile() throws Exception {
		final String key = "connection-key";
		final ElementPreferences preferences = ElementPreferences.forUser(key);
		preferences.setAlias("Production", new String[0]);
		preferences.setAlias("Sales data", "shop");
		preferences.setAnnotation("rebuilt nightly", "shop", "collections", "orders");
		preferences.setHidden(true, "shop", "collections", "tmp");

		final Map<?, ?> read;
		try (InputStream in = Files.newInputStream(AppPaths.getHomeRoamingFile("element-preferences.xml"))) {
			read = (Map<?, ?>) XStreamFactory.fromXML(in);
		}
		final ElementPreferences again = (ElementPreferences) read.get(key);
		assertEquals("Production", again.getAlias());
		assertEquals("Sales data", again.getAlias("shop"));
		assertEquals("rebuilt nightly", again.getAnnotation("shop", "collections", "orders"));
		assertTrue(again.isHidden("shop", "collections", "tmp"));
	}

	@Test
	void coloursAreWrittenToTheSettingsFile() throws Exception {
		final ColorPreferenceStore colours = ColorPreferenceStore.forUser("connection-key");
		colours.setColor(new Color(200, 10, 10));
		colours.setColor(new Color(0, 120, 0), "shop", "collections", "orders");

		final Map<?, ?> read;
		try (InputStream in = Files.newInputStream(AppPaths.getHomeRoamingFile("element-colors.xml"))) {
			read = (Map<?, ?>) XStreamFactory.fromXML(in);
		}
		final ColorPreferenceStore again = (ColorPreferenceStore) read.get("connection-key");
		assertEquals(new RGB(200, 10, 10), again.toRgb());
		assertEquals(new RGB(0, 120, 0), again.getColor("shop", "collections", "orders").getRGB());
	}
}
