package t3.utils.datefilter;

import java.util.LinkedHashMap;

/**
 * Date formats that DateArgsParser.parseDate tries after ISO 8601, in this order: each key is a
 * regular expression matched against the lower-cased input, each value the SimpleDateFormat
 * pattern that parses it.
 */
@SuppressWarnings("serial")
class FieldValueDialog extends LinkedHashMap<String, String> {

	FieldValueDialog() {
		// Insertion order is the trial order, since a LinkedHashMap iterates in the order entries
		// were put.
		put("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}$", "yyyy-MM-dd HH:mm:ss");
		put("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}$", "yyyy-MM-dd HH:mm");
		put("^\\d{4}-\\d{1,2}-\\d{1,2}$", "yyyy-MM-dd");
		put("^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2}:\\d{2}$", "yyyy/MM/dd HH:mm:ss");
		put("^\\d{4}/\\d{1,2}/\\d{1,2}$", "yyyy/MM/dd");
		// The [a-z]{3} month names only match because the input is lower-cased before matching.
		put("^\\d{1,2} [a-z]{3} \\d{4}$", "dd MMM yyyy");
		put("^[a-z]{3} \\d{1,2}, \\d{4}$", "MMM dd, yyyy");
	}
}
