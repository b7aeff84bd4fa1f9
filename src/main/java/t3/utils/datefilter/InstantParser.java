/*
 * Parses ISO-style date-times, with or without dashes and colons, a T or a space as separator,
 * optional seconds, fraction and zone, into an Instant rounded to milliseconds. Both public
 * methods share one pattern, and parseIso also checks that the result falls within years 0000 to
 * 9999.
 */
package t3.utils.datefilter;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

public class InstantParser {
	
	private static final Range<Instant> validRange = Range.between (Instant.parse ("0000-01-01T00:00:00.000Z"), Instant.parse ("9999-12-31T23:59:59.999Z"));
	/**
	 * Groups 1-3 hold the date, 5 the hour, 7 the minute, 10 the second, 12 the fraction digits
	 * and 13 the whole zone.
	 */
	private static final Pattern isoPattern = Pattern.compile ("^(\\d{4})-?(\\d{2})-?(\\d{2})([T ](\\d{2})(:?(\\d{2})(:?((\\d{2})(\\.(\\d+))?))?)?(Z|([+-])\\d{2}:?(\\d{2})?)?)?$");
	
	public static boolean isIsoDate (String value) {
		Matcher matcher = isoPattern.matcher (value);
		// Only the shape is checked, so a match such as month 13 can still make parseIso return
		// null.
		return matcher.find ();
	}
	
	public static Instant parseIso (String value) {
		if (StringUtils.isBlank (value))
			return null;
		
		Matcher matcher = isoPattern.matcher (value);
		if (!matcher.find ())
			return null;
		
		Instant ret = null;
		try {
			LocalDate localDate = parseLocalDate (matcher);
			LocalTime localTime = parseLocalTime (matcher);
			ZoneOffset offset = parseOffset (matcher);
			
			ret = localDate.atTime (localTime).atOffset (offset).toInstant ();
		} catch (DateTimeException e) {
			Logger.warn (value + " is not in valid ISODate format");
		}
		if (ret == null)
			return null;
		
		ret = roundToMillis (ret);
		if (!validRange.contains (ret)) {
			Logger.warn (value + " is not in " + validRange);
			return null;
		}
		
		return ret;
	}

	private static Instant roundToMillis (Instant instant) {
		// Rounds half-up: .0004999 s becomes .000 and .0005 s becomes .001.
		return instant.plusNanos (500000).truncatedTo (ChronoUnit.MILLIS);
	}
	
	private static ZoneOffset parseOffset (Matcher matcher) {
		String offset = matcher.group (13);
		if (StringUtils.isBlank (offset))
			return ZoneOffset.UTC;
		
		return ZoneOffset.of (offset);
	}
	
	private static LocalDate parseLocalDate (Matcher matcher) {
		return LocalDate.of (Integer.parseInt (matcher.group (1)), Integer.parseInt (matcher.group (2)), Integer.parseInt (matcher.group (3))); 
	}
	
	private static LocalTime parseLocalTime (Matcher matcher) {
		String hour = matcher.group (5);
		String minute = matcher.group (7);
		String second = matcher.group (10);
		
		return LocalTime.of (
				StringUtils.isBlank (hour) ? 0 : Integer.parseInt (hour),
				StringUtils.isBlank (minute) ? 0 : Integer.parseInt (minute),
				StringUtils.isBlank (second) ? 0 : Integer.parseInt (second),
				parseNanos (matcher));
	}
	
	private static int parseNanos (Matcher matcher) {
		String nanos = matcher.group (12);
		if (StringUtils.isBlank (nanos))
			return 0;
		
		// Right-padding makes the digits nanoseconds: a fraction of 5 becomes 500000000, which is
		// half a second.
		return Integer.parseInt (StringUtils.rightPad (nanos, 9, "0"));
	}
}
