package t3.common.storage.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to data.dat in a folder named after the key under the local application data;
 * the key cannot climb out of it.
 */
class LocalAppDataLocationTest {

	@Test
	void keyBecomesOneSafeFolder() {
		File base = new File(AppContext.getInstance().getUserHome() + "/AppData/Local/", "t3/dataman/mongodb/app/AppRunner");

		// Both slash kinds become underscores: "/../x\y" is the single folder "_.._x_y" under
		// base, never a parent of it.
		assertEquals(new File(new File(base, "_.._x_y"), "data.dat"), new LocalAppDataLocation().locate("/../x\\y"));
	}
}
