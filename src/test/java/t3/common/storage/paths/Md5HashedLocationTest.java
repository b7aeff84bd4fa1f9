package t3.common.storage.paths;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to a file in the temp folder whose folder and file names are hashes: the same
 * on every run, the file name a hash of the key alone.
 */
class Md5HashedLocationTest {

	@Test
	void keyMapsToTheSameHashedFileOnEveryRun() {
		File expected = new File(new File(AppContext.getInstance().getTempDir(), "ftuwWNWoJl-STeZhVGHKkQ--"),
				"cYd5dSuFGsDcYoGoyNd-fg--");

		// Both names are fixed strings, so a change to how either is derived moves every stored
		// file.
		assertEquals(expected, new Md5HashedLocation().locate("license"));
	}
}
