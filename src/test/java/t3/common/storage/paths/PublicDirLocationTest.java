package t3.common.storage.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to a file in the shared Public folder, its name made safe and marked with the
 * user, so users of one machine keep apart.
 */
class PublicDirLocationTest {

	@Test
	void keyBecomesOneSafeFileMarkedWithTheUser() {
		// The mark is the hash code of the lower-cased user name, so names that differ only by
		// case share one file.
		String user = AppContext.getInstance().getUserName().toLowerCase();
		File base = new File(AppContext.getInstance().getUserHome().getParent() + "/Public", "t3/dataman/mongodb/app/AppRunner");

		assertEquals(new File(base, "a_b" + user.hashCode()), new PublicDirLocation().locate("a/b"));
	}
}
