package t3.common.storage.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to KEY.tmp under the application's folder in the temp folder.
 */
class TempFileLocationTest {

	@Test
	void keyBecomesOneSafeTmpFile() {
		File base = new File(AppContext.getInstance().getTempDir(), "t3/dataman/mongodb/app/AppRunner");

		// The slash becomes an underscore before ".tmp" is added, so the key stays one file
		// directly in base.
		assertEquals(new File(base, "a_b.tmp"), new TempFileLocation().locate("a/b"));
	}
}
