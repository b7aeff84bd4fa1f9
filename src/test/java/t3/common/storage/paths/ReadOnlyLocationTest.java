package t3.common.storage.paths;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The policy location can only be read: writing or deleting fails, and it tells no time.
 */
class ReadOnlyLocationTest {

	@Test
	void writesAndDeletesFail() {
		ReadOnlyLocation location = new ReadOnlyLocation();

		assertThrows(IOException.class, () -> location.write("key", "value"));
		assertThrows(IOException.class, () -> location.delete("key"));
		// No time is an empty value, not an exception, so a caller can ask it of any key.
		assertTrue(location.lastModified("key").isEmpty());
	}
}
