// Stand-in for MongoDB's command-line tools (mongodump, mongorestore): their log lines, each
// "<timestamp>\t<message>" as the program's DumpLogPatterns/RestoreLogPatterns read them, e.g.
// "2020-06-19T14:58:33.011+0200	[####################....]  db.users  101/120  (84.2%)".

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

final class ToolLog {

	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT);
	private static final int BAR_WIDTH = 24;
	/** Progress lines are written at most this often per collection, plus the last one. */
	static final long PROGRESS_INTERVAL_MILLIS = 1000;

	private static final PrintStream OUT = new PrintStream(System.err, true, StandardCharsets.UTF_8);

	private ToolLog() {
	}

	static synchronized void log(String message) {
		OUT.println(TIMESTAMP.format(ZonedDateTime.now()) + "\t" + message);
	}

	/** "Failed: ..." is the last line of a run that ends with an error. */
	static void failed(String message) {
		log("Failed: " + message);
	}

	/** A progress bar with a count, e.g. "[####....]  db.coll  5/10  (50.0%)". */
	static void countProgress(String namespace, long done, long total) {
		log(bar(done, total) + "  " + namespace + "  " + done + "/" + total + "  (" + percent(done, total) + "%)");
	}

	/** A progress bar with sizes, e.g. "[####....]  db.coll  1.2KB/3.4KB  (35.0%)". */
	static void sizeProgress(String namespace, long done, long total) {
		log(bar(done, total) + "  " + namespace + "  " + size(done) + "/" + size(total) + "  (" + percent(done, total) + "%)");
	}

	private static String bar(long done, long total) {
		int filled = total <= 0 ? BAR_WIDTH : (int) Math.min(BAR_WIDTH, done * BAR_WIDTH / total);
		return "[" + "#".repeat(filled) + ".".repeat(BAR_WIDTH - filled) + "]";
	}

	private static String percent(long done, long total) {
		double value = total <= 0 ? 100.0 : Math.min(100.0, done * 100.0 / total);
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/** Bytes with a unit the program's SIZE_UNIT_PATTERN reads: B, KB, MB, GB, TB (powers of 1024). */
	static String size(long bytes) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + "B" : String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
	}
}
