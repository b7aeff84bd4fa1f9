package app.utils.connman;

import java.time.Instant;

import t3.utils.time.TimeUtils;

/**
 * Formats the time stamps shown in lists (last modified, last connected).
 */
public final class TimestampFormat {

	private TimestampFormat() {
	}

	/**
	 * The time in the local time zone; empty for null.
	 */
	public static String formatTimestamp(Instant time) {
		// Null gives empty text, so list cells never show a placeholder.
		return time == null ? "" : TimeUtils.formatLocal(time);
	}
}
