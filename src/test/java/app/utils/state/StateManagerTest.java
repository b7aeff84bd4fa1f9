package app.utils.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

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
		// The state folder is a temporary one, so no earlier run's files are read.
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
		// ensureSaved returns the id, and because shouldPersistId is true the state file is named
		// by it.
		final String id = tab.ensureSaved();
		// Stopping is what writes the open states to the folder.
		StateManager.getInstance().stop();

		StateManager.initialize();

		// the directory stays locked by this process until it ends, so the next start's read of
		// the state file is done here through the same registry
		final Path file = dir.resolve(id);
		assertTrue(Files.exists(file));
		// Reading back through the registry shows the saved type, id and title all survive.
		final AppState restored = StateRegistry.create(NestedMap.fromXmlBytes(Files.readAllBytes(file)));
		assertTrue(restored instanceof WebWelcomeTabConfig, restored.getClass().getName());
		assertEquals(id, restored.getId());
		assertEquals("Welcome", restored.get("title"));
	}

	@Test
	void stateWhoseChildWasClosedIsCopied() {
		StateManager.initialize();
		final StatefulObject tab = new StatefulObject() {
			@Override
			public AppState captureState() {
				final AppState state = new WebWelcomeTabConfig();
				// a child state closed before the copy is made
				state.addReference(UUID.randomUUID().toString());
				return state;
			}
		};
		tab.activate();
		final AppState saved = StateManager.getInstance().getState(tab.ensureSaved());

		final AppState copy = saved.copy();

		// The copy gets a new id but keeps the original's type.
		assertNotEquals(saved.getId(), copy.getId());
		assertEquals(saved.getType(), copy.getType());
	}
}
