/*
 * Builds an _id filter string from user text, trying in order: unquoted digits as a number,
 * ObjectId, UUID, a quoted string, a constructor-like value of a known field type, then a date.
 */
package t3.utils.datefilter;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;

import app.utils.TextUtils2;
import app.utils.document.FieldType;

public class IdQueryBuilder {

	public String toIdFilter (String filter) {
		boolean quote = false;
		// Quotes are stripped only when something lies between them, so a bare pair of quotes is
		// kept as text.
		if (filter.length () > 2 && filter.startsWith ("\"") && filter.endsWith ("\"")) {
			quote = true;
			filter = filter.substring (1, filter.length () - 1);
		} else if (filter.length () > 2 && filter.startsWith ("'") && filter.endsWith ("'")) {
			quote = true;
			filter = filter.substring (1, filter.length () - 1);
		}

		// Quoting forces string form: "123" becomes a string id while 123 stays numeric.
		if (!quote && StringUtils.isNumeric (filter))
			return "{ \"_id\": " + filter + " }";
		if (ObjectId.isValid (filter))
			return "{ \"_id\": ObjectId(\"" + filter + "\") }";
		if (TextUtils2.isUuid (filter))
			return "{ \"_id\": UUID(\"" + filter + "\") }";
		if (quote)
			return "{ \"_id\": \"" + filter + "\" }";
		
		if (filter.matches ("[^\\{].*\\(.*\\)$")) {
			// constructor-like values of a known field type are used as they are
			if (FieldType.fieldTypes ().contains (filter.substring (0, filter.indexOf ('('))))
				return "{ \"_id\": " + filter + " }";
		} else {
			Date date;
			// Text starting with a brace is never read as a date; null means no form fits.
			if (filter.matches ("[^\\{].*") && null != (date = DateArgsParser.parseDate (filter)))
				return "{ \"_id\": ISODate(\"" + DateArgsParser.formatIsoUtc (date) + "\") }";
		}
		
		return null;
	}
}
