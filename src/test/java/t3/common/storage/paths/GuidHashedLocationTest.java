package t3.common.storage.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to a fixed file in a folder named after the key (made safe) under a hashed
 * folder in the local application data.
 */
class GuidHashedLocationTest {

	@Test
	void keyBecomesOneSafeFolderUnderTheHashedOne() {
		File base = new File(AppContext.getInstance().getUserHome() + "/AppData/Local/", "ftuwWNWoJl-STeZhVGHKkQ--");

		// Slashes become underscores while the dots stay, so "a/../b" is the one folder "a_.._b"
		// and cannot climb to a parent.
		assertEquals(new File(new File(base, "a_.._b"), "{1C957182-3C66-4883-11CD-E6C41BA710CA}"),
				new GuidHashedLocation().locate("a/../b"));
	}
}
