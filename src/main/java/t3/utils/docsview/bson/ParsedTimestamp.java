/*
 * Holds the time and increment that TimestampView parses from text; either one may stay null.
 */
package t3.utils.docsview.bson;

import java.time.Instant;

class ParsedTimestamp {
	public Instant time;
	public Integer inc;
	final TimestampView owner;

	ParsedTimestamp(TimestampView view) {
		owner = view;
		time = null;
		inc = null;
	}
}
