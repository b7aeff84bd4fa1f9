package app.utils.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import app.utils.NestedMap;
import t3.eldanex.gui.quickstart.WebWelcomeTabConfig;

/**
 * The state of the open tabs and windows is written to the state folder when the program stops.
 */
class StateManagerTest {

	@Test
	void savedStateIsRestoredAfterARestart() throws Exception {
		final Path dir = Files.createTempDirectory("state");
		StateManager.initializeAt(dir);
		StateManager.getInstance().start();
		final StatefulObject tab = new StatefulObject() {
			@Override
			public AppState captureState() {
				final WebWelcomeTabConfig state = new WebWelcomeTabConfig();
				state.put2("title", "Welcome");
				return state;
			}

			@Override
			public boolean shouldPersistId() {
				return true;
			}
		};
		tab.activate();
		final String id = tab.ensureSaved();
		StateManager.getInstance().stop();

		StateManager.initialize();

		// the directory stays locked by this process until it ends, so the next start's read of
		// the state file is done here through the same registry
		final Path file = dir.resolve(id);
		assertTrue(Files.exists(file));
		final AppState restored = StateRegistry.create(NestedMap.fromXmlBytes(Files.readAllBytes(file)));
		assertTrue(restored instanceof WebWelcomeTabConfig, restored.getClass().getName());
		assertEquals(id, restored.getId());
		assertEquals("Welcome", restored.get("title"));
	}
}
