package t3.common.crash.reports;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * Keeps the reports of unexpected errors in a file in the application folder, so that they can
 * be reviewed and sent after the application was restarted. Each report starts with a line
 * "Crash occurred ...".
 */
public class CrashDetector {

	private static final String FILE_NAME = "crash-reports.txt";
	/**
	 * Single instance. The synchronized methods keep writes and reads from different threads of
	 * this process from interleaving.
	 */
	private static final CrashDetector INSTANCE = new CrashDetector();

	private CrashDetector() {
	}

	public static CrashDetector getInstance() {
		return INSTANCE;
	}

	/** Adds a report of the error to the file. */
	public synchronized void recordCrash(Throwable t) {
		Path file = AppPaths.getHomeAppFile(FILE_NAME);
		// Without an application file location the report is dropped; the caller has already
		// logged the error.
		if (file == null) {
			return;
		}
		// The header holds an ISO-8601 UTC timestamp and the thread name. The trailing line break
		// separates reports.
		String report = "Crash occurred at " + Instant.now() + " in thread " + Thread.currentThread().getName()
				+ System.lineSeparator() + ExceptionUtils.getStackTrace(t) + System.lineSeparator();
		try {
			// CREATE with APPEND makes the file grow with every report; nothing here truncates it.
			Files.writeString(file, report, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			Logger.warn(e, "Could not write the crash report");
		}
	}

	/** The recorded reports, or an empty text when there are none. */
	public synchronized String getLastCrashReports() {
		Path file = AppPaths.getHomeAppFile(FILE_NAME);
		// A missing file means no crashes. A read failure also returns "", so callers cannot tell
		// the two apart.
		if (file == null || !Files.isRegularFile(file)) {
			return "";
		}
		try {
			return Files.readString(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.warn(e, "Could not read the crash reports");
			return "";
		}
	}
}
