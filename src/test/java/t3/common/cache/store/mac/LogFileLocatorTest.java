package t3.common.cache.store.mac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.system.AppContext;

/**
 * A store key maps to a .log file in the log folder, folder and file named by hashes that stay the
 * same on every run.
 */
class LogFileLocatorTest {

	@Test
	void keyMapsToTheSameHashedLogFileOnEveryRun() {
		// The folder and file names are the fixed hashes for "license"; any change to how they are
		// derived moves existing files.
		File expected = new File(new File(AppContext.getInstance().getLogDir().getAbsolutePath(), "ftuwWNWoJl-STeZhVGHKkQ--"),
				"cYd5dSuFGsDcYoGoyNd-fg--.log");

		assertEquals(expected, new LogFileLocator().locate("license"));
	}
}
