/*
 * trace logs a line with a timestamp, the milliseconds since the same thread's previous trace, the
 * thread name and its id modulo 1000, the message, and the caller chain. Per-thread last-call
 * times live in a shared static map guarded by synchronizing on it. The other helpers format stack
 * frames or tag objects by identity.
 */
package t3.utils.logging;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * A simple class that has trace() and other related methods
 */
public class TraceLog {
	private static Map lastCallTimes = new HashMap();

	/**
	 * Logs a trace message using format args, a trace() method
	 */
	public static void trace(String format, Object... args) {
		Long tid = Thread.currentThread().getId();
		Instant now = Instant.now();
		Instant last;

		synchronized (lastCallTimes) {
			// A thread's first trace finds no entry and uses now, so it logs +0000ms.
			last = (Instant) lastCallTimes.getOrDefault(tid, now);
			lastCallTimes.put(tid, now);
		}

		// For example, thread id 1234 seven milliseconds after its last trace prints +0007ms and
		// 234.
		String logMessage = String.format("%s +%04dms [%s:%03d] %s -- ",
				Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(), Duration.between(last, now).toMillis(),
				Thread.currentThread().getName(), tid % 1000, String.format(format, args));

		StackTraceElement[] stackTraceElements = new RuntimeException().getStackTrace();

		// Element 0 is this method's own frame; passing it as startAfter makes the chain begin at
		// trace's caller.
		logMessage += formatStackTrace(stackTraceElements, stackTraceElements[0]);

		Logger.trace(logMessage);
	}

	public static String formatStackTrace(StackTraceElement[] stackTraceElements, StackTraceElement startAfter) {
		java.lang.String returnText = "";

		int skip = 0;
		if (startAfter != null) {
			// startAfter must be present in the array, or the search runs past its end.
			while (!stackTraceElements[skip].equals(startAfter)) {
				skip++;
			}
		}

		for (int i = 1 + skip; i < stackTraceElements.length; i++) {
			returnText += " <- " + stackTraceElements[i].getMethodName() + "() in "
					+ stackTraceElements[i].getFileName() + ":" + stackTraceElements[i].getLineNumber();
		}

		// remove the initial " <- "
		return returnText.substring(4);
	}

	// handy methods for developers
	public static String stackTraceOf(Exception ex) {
		// With no start element, the loop still begins at index 1, dropping the frame that created
		// the exception; for callerTrace that frame is callerTrace itself.
		return formatStackTrace(ex.getStackTrace(), null);
	}

	public static String callerTrace() {
		return stackTraceOf(new RuntimeException());
	}

	public static String identityTag(Object object) {
		// The identity hash modulo 65536 fits four hex digits; for example, 0x1A2B3C4D gives
		// "3C4D".
		return String.format("%s@%04X", object.getClass().getSimpleName(), System.identityHashCode(object) % 65536);
	}
}
