/*
 * Turns user-entered date arguments into instants and dates, and formats dates back as UTC ISO
 * strings. parseInstant picks its path from its input: no values give the current time, and one
 * exact value is parsed as an ISO date-time or a year-month-day date. Otherwise every value must
 * be an integer, read either as epoch milliseconds or as date fields. parseDate tries
 * InstantParser first and then each regex-to-pattern pair in dateFormats. Local times resolve in
 * the JVM default zone, while parseDate's patterns and both formatters use UTC.
 */
package t3.utils.datefilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

public class DateArgsParser {
	@SuppressWarnings ("rawtypes")
	private static final Map dateFormats = new FieldValueDialog();
	
	/**
	 * Year, separator, month, separator, day, where each separator is a dash, comma, space or
	 * slash; parseToInstant also requires both separators to be equal, so 2024/3/5 passes and
	 * 2024-3/5 does not.
	 */
	private static final Pattern dateOnlyPattern = Pattern.compile ("^(\\d{4})([-, /])(\\d{1,2})([-, /])(\\d{1,2})$");
	/**
	 * Group 9 is the whole zone part, either Z or a signed offset, and hasTimeZone tests only that
	 * group.
	 */
	private static final Pattern isoDateTimePattern = Pattern.compile ("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2})(:?(\\d{2}(\\.\\d+)?))?(Z|([+-])(\\d{2}):?(\\d{2})?)?$");
	
    public static Instant parseInstant (List<QueryValue> values) throws DateTimeParseException {
    	if (values.isEmpty ())
    		return Instant.now ();
    	
    	// A non-numeric value makes toLongList set exact on the caller's entry and return null, so
    	// this call then yields null.
    	if (values.size () == 1 && values.get (0).exact)
    		return parseToInstant (values.get (0).value);
    	
    	return listToInstant (toLongList (values));
    }
    
    private static boolean hasTimeZone (Matcher matcher) {
		return !StringUtils.isBlank (matcher.group (9));
	}
	
	private static Instant parseToInstant (String value) {
		if (StringUtils.isBlank (value))
			return null;
		
		Matcher matcher = isoDateTimePattern.matcher (value);
		if (matcher.find ()) {
			Instant parsed = InstantParser.parseIso (value);
			if (parsed != null) {
				if (hasTimeZone (matcher))
					return parsed;
				
				// without a zone the value is taken as local time
				ZoneOffset systemOffset = parsed.atZone (ZoneId.systemDefault ()).getOffset ();
				// parseIso reads a zone-less value as UTC, so the default-zone offset is
				// subtracted: at +02:00, 2024-01-01T10:00 parses as 10:00Z, the offset is 7200 s,
				// and the result is 08:00Z, which is 10:00 local.
				return parsed.minusSeconds (systemOffset.getTotalSeconds ());
			}
			
			Logger.warn ("It is found to be parsed as ISODate however, it is failed to be parsed: " + value);
			return null;
		}
		
		matcher = dateOnlyPattern.matcher (value);
		if (!matcher.find ())
			return null;
		
		String sep1 = matcher.group (2);
		String sep2 = matcher.group (4);
		if (!sep1.equals (sep2))
			return null;
		
		int year = Integer.parseInt (matcher.group (1));
		int month = Integer.parseInt (matcher.group (3));
		int day = Integer.parseInt (matcher.group (5));
		
		Instant ret = null;
		try {
			LocalDate date = LocalDate.of (year, month, day);
			LocalDateTime localDateTime = date.atStartOfDay ();
			ret = localDateTime.atZone (ZoneId.systemDefault ()).toInstant ();
		} catch (DateTimeException e) {
			// Impossible fields such as month 13 or 2023-02-29 surface as a parse exception that
			// names the input.
			throw new DateTimeParseException ("Please make sure entered date values are (" + value + ") correct.", value, 0);
		}
		
		return ret;
	}
	
	private static List<Long> toLongList (List<QueryValue> values) {
		List<Long> ret = new ArrayList<> ();
		for (QueryValue ar: values) {
			if (ar.exact)
				return null;
			
			try {
				ret.add (Long.parseLong (ar.value));
			} catch (Exception e) {
				// Marks the caller's own entry as exact before giving up, so the change stays
				// visible to whoever holds the list.
				ar.exact = true;
				
				return null;
			}
		}
		
		return ret;
	}
	
	/**
	 * Expects two to seven values, which listToInstant ensures; missing fields default to day 1
	 * and zero time, so [2024, 0] gives 1 January 2024 at local midnight.
	 */
	private static Instant buildInstant (List<Integer> values) throws DateTimeParseException {
		int size = values.size ();
		
		int year = values.get (0);
		int month = values.get (1);
		int day = size >= 3 ? values.get (2) : 1;
		int hour = size >= 4 ? values.get (3) : 0;
		int minute = size >= 5 ? values.get (4) : 0;
		int second = size >= 6 ? values.get (5) : 0;
		int millisecond = size >= 7 ? values.get (6) : 0;
		
		if (outOfRange (-1000000000, year, 1000000000))
			throw new DateTimeParseException ("Illegal year value: " + year + ". Values [-1000000000, 1000000000] are supported", Long.toString (year), 0);
		if (outOfRange (0, month, 11))
			throw new DateTimeParseException ("Illegal month value: " + month + ". Values [0, 11] are supported. 0 => Jan, ..., 11 => Dec", Long.toString (month), 1);
		// Day is only checked against 1..31 here; a day 31 in a 30-day month is rejected by
		// LocalDate.of below.
		if (outOfRange (1, day, 31))
			throw new DateTimeParseException ("Illegal day value: " + day + ". Values [1, 31] are supported.", Long.toString (day), 2);
		if (outOfRange (0, hour, 23))
			throw new DateTimeParseException ("Illegal hour value: " + hour + ". Values [0, 23] are supported.", Long.toString (hour), 3);
		if (outOfRange (0, minute, 59))
			throw new DateTimeParseException ("Illegal minute value: " + minute + ". Values [0, 59] are supported.", Long.toString (minute), 4);
		if (outOfRange (0, second, 59))
			throw new DateTimeParseException ("Illegal second value: " + second + ". Values [0, 59] are supported.", Long.toString (second), 5);
		if (outOfRange (0, millisecond, 999))
			throw new DateTimeParseException ("Illegal millisecond value: " + millisecond + ". Values [0, 999] are supported.", Long.toString (millisecond), 6);
		
		// months are given zero based
		++month;
		Instant ret = null;
		try {
			LocalDate date = LocalDate.of (year, month, day);
			// Milliseconds become nanoseconds: 250 ms is 250,000,000 ns.
			LocalDateTime localDateTime = date.atTime (hour, minute, second, millisecond * 1000000);
			ret = localDateTime.atZone (ZoneId.systemDefault ()).toInstant ();
		} catch (DateTimeException e) {
			throw new DateTimeParseException (e.getMessage (), values.toString (), 0, e);
		}
		
		return ret;
	}
	
	private static boolean outOfRange (int min, int value, int max) {
		return min > value ? true : value > max;
	}
	
	private static Instant listToInstant (List<Long> values) throws DateTimeParseException {
		// A null from toLongList, an empty list or more than seven fields all give null.
		if (values == null || values.isEmpty () || values.size () > 7)
			return null;
		
		// a single number is taken as epoch milliseconds
		if (values.size () == 1)
			return Instant.ofEpochMilli (values.get (0));
		
		// Each long is narrowed with intValue before buildInstant checks its range.
		return buildInstant (values.stream ().map (Long::intValue).collect (Collectors.toList ()));
	}

    public static Date parseDate (String dateString) {
    	if (InstantParser.isIsoDate (dateString))
    		return Date.from (InstantParser.parseIso (dateString));
    	
        for (Object key: dateFormats.keySet ()) {
            // Only the match uses the lowercased text; the original string is the one parsed.
            if (dateString.toLowerCase().matches((String)key)) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat((String)dateFormats.get(key));
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    
                    return dateFormat.parse(dateString);
                } catch (ParseException ex) {
                    // A failed parse is logged and the loop moves on to the next key; null means
                    // that no pattern both matched and parsed.
                    Logger.error("Exception while parsing the dateString " + dateString, ex);
                }
            }
        }
        
        return null;
    }
    
    public static String formatIsoUtc (Date date) {
    	// SimpleDateFormat prints Z in RFC 822 form whatever the count, so the output looks like
    	// 2024-01-15T08:30:00.000+0000.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
    }
    
    public static String formatIsoUtcOptionalMillis (Date date, boolean hasMillis) {
		// Without millis, the pattern also drops the zone suffix and gives only the UTC wall-clock
		// time, such as 2024-01-15T08:30:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat(hasMillis ? "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ" : "yyyy-MM-dd'T'HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
    }
}
