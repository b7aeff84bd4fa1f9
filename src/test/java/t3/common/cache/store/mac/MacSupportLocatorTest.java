package t3.common.cache.store.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to a file under the application's folder in the log folder, with every unsafe
 * character of the key left out.
 */
class MacSupportLocatorTest {

	@Test
	void keyLosesItsUnsafeCharacters() {
		File base = new File(AppContext.getInstance().getLogDir().getAbsolutePath(), "t3/dataman/mongodb/app/AppRunner");

		// The slash and the space are dropped and the dots kept: "a/b ../c" becomes "ab..c".
		assertEquals(new File(base, "ab..c"), new MacSupportLocator().locate("a/b ../c"));
	}
}
