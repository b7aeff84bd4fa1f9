package app.utils.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The program's settings are saved to their file and read back at the next start.
 */
class AppPropertiesTest {

	@Test
	void savedSettingsAreReadBack() throws Exception {
		// A temporary folder keeps the test away from the user's own settings file.
		final Path file = Files.createTempDirectory("settings").resolve("properties.dat");
		final AppProperties properties = new AppProperties(file, true);
		properties.setRecentConnectionsLimit(7);
		properties.setWelcomePageEnabled(false);
		assertTrue(properties.saveProperties());

		// A new instance on the same file shows the values come from the file, not from the object
		// that saved them.
		final AppProperties read = new AppProperties(file, true);
		assertTrue(read.loadProperties());
		assertEquals(7, read.getRecentConnectionsLimit());
		assertFalse(read.isWelcomePageEnabled());
	}
}
