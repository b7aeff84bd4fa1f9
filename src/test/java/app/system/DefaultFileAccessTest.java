package app.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving a file atomically: the new content replaces the old one whole, and neither the temporary
 * nor the backup copy is left behind.
 */
class DefaultFileAccessTest {

	@TempDir
	Path dir;

	@Test
	void writeReplacesTheContentAndLeavesNoCopies() throws Exception {
		File file = dir.resolve("settings.json").toFile();
		FileAccess access = AppContext.getFileAccess();

		// The first write creates the file and the second replaces it.
		access.writeAtomically(file, "old".getBytes());
		access.writeAtomically(file, "new content".getBytes());

		assertArrayEquals("new content".getBytes(), Files.readAllBytes(file.toPath()));
		// @TempDir is fresh for each test, so any count above 1 means a temporary or backup copy
		// was left.
		assertEquals(1, dir.toFile().list().length);
	}
}
