/*
 * Turns short "#" notations into MongoDB-style date comparison strings, either a half-open
 * $gte/$lt pair or a single bound. resolve lowercases the input, tests it against each notation in
 * a fixed order and hands the first match to one private builder. Each builder computes its begin
 * and end instants from two clock readers, now() and startOfToday(), and formats them through
 * toIsoDate. The zone and clock are fixed at construction, but every resolve call reads the clock
 * afresh, so the same query gives different clauses as time passes. Unrecognized notations, and
 * numbers or dates that can't be used, yield null.
 */
package t3.utils.datefilter;

import com.google.common.base.Strings;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.function.Supplier;

import app.utils.document.FieldType;
import t3.utils.time.DateFormats;
import t3.utils.time.TimeUtils;

/**
 * DateRangeQuery
 *
 * When supplied with a time zone and a clock, will resolve "date notations" into specific date range Mongo select
 * strings.
 *
 *
 */
public class DateRangeQuery {

	/**
	 * Each clock read converts the current system instant to the given zone, so results follow the
	 * wall clock.
	 */
	public DateRangeQuery(String zoneName) {
		zone = TimeUtils.zoneId(zoneName);
		clock = () -> ZonedDateTime.ofInstant(new Date().toInstant(), zone);
	}

	/**
	 * The supplier must return a ZonedDateTime, since now() and startOfToday() cast its result and
	 * would otherwise throw ClassCastException. startOfToday takes the year, month and day fields
	 * exactly as the supplied value holds them.
	 */
	public DateRangeQuery(String zoneName, @SuppressWarnings("rawtypes") Supplier clock) {
		zone = TimeUtils.zoneId(zoneName);
		this.clock = clock;
	}

	/**
	 * Returns the clause for a recognized notation, or null. Matching is whole-string and
	 * case-insensitive because of the lowercasing below, and the first test that matches decides
	 * the result.
	 */
	public String resolve(String query) {

		// A null query becomes the empty string, which matches no pattern and so ends at the final
		// return.
		query = Strings.nullToEmpty(query).toLowerCase();

		if (query.matches("#next[0-9]+hours")) {
			// Strips the fixed prefix and suffix, leaving only the digits: for "#next12hours",
			// substring(5, 7) gives "12".
			String number = query.substring("#next".length(), query.length() - "hours".length());
			try {
				return nextHoursRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}

		// The singular word forms are fixed aliases for a count of one.
		if ("#nexthour".equals(query)) {
			return nextHoursRange(1);
		}

		if (query.matches("#last[0-9]+hours")) {
			String number = query.substring("#last".length(), query.length() - "hours".length());
			try {
				return lastHoursRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}

		if ("#lasthour".equals(query)) {
			return lastHoursRange(1);
		}

		if (query.matches("#next[0-9]+minutes")) {
			String number = query.substring("#next".length(), query.length() - "minutes".length());
			try {
				return nextMinutesRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}

		if ("#nextminute".equals(query)) {
			return nextMinutesRange(1);
		}

		if (query.matches("#last[0-9]+minutes")) {
			String number = query.substring("#last".length(), query.length() - "minutes".length());
			try {
				return lastMinutesRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}

		if ("#lastminute".equals(query)) {
			return lastMinutesRange(1);
		}

		if ("#uptonow".equals(query)) {
			return uptoNowClause();
		}
		if ("#fromnow".equals(query)) {
			return fromNowClause();
		}
		if ("#aftertoday".equals(query)) {
			return afterTodayClause();
		}
		if ("#beforetoday".equals(query)) {
			return beforeTodayClause();
		}

		if ("#today".equals(query)) {
			return todayRange();
		}
		if ("#tomorrow".equals(query)) {
			return tomorrowRange();
		}
		if ("#yesterday".equals(query)) {
			return yesterdayRange();
		}
		// A "days" pattern can't swallow "#next3caldays", because "cal" is not a digit, so the
		// rolling and calendar forms never shadow each other.
		if (query.matches("#next[0-9]+days")) {
			String number = query.substring("#next".length(), query.length() - "days".length());
			try {
				return nextDaysRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#next[0-9]+caldays")) {
			String number = query.substring("#next".length(), query.length() - "caldays".length());
			try {
				return nextCalDaysRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#last[0-9]+days")) {
			String number = query.substring("#last".length(), query.length() - "days".length());
			try {
				return lastDaysRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#last[0-9]+caldays")) {
			String number = query.substring("#last".length(), query.length() - "caldays".length());
			try {
				return lastCalDaysRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#last[0-9]+weeks")) {
			String number = query.substring("#last".length(), query.length() - "weeks".length());
			try {
				return lastWeeksRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#last[0-9]+calweeks")) {
			String number = query.substring("#last".length(), query.length() - "calweeks".length());
			try {
				return lastCalWeeksRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		// The singular form uses a count of one, the same as "#last1weeks".
		if ("#lastweek".equals(query)) {
			return lastWeeksRange(1);
		}
		if ("#lastcalweek".equals(query)) {
			return lastCalWeeksRange(1);
		}
		if (query.matches("#next[0-9]+weeks")) {
			String number = query.substring("#next".length(), query.length() - "weeks".length());
			try {
				return nextWeeksRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#next[0-9]+calweeks")) {
			String number = query.substring("#next".length(), query.length() - "calweeks".length());
			try {
				return nextCalWeeksRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if ("#nextweek".equals(query)) {
			return nextWeeksRange(1);
		}
		if ("#nextcalweek".equals(query)) {
			return nextCalWeeksRange(1);
		}
		if ("#thisweek".equals(query)) {
			return thisWeekRange();
		}
		// "#thiscalweek" resolves exactly like "#thisweek": both give the whole Monday-to-Monday
		// week.
		if ("#thiscalweek".equals(query)) {
			return thisWeekRange();
		}
		if (query.matches("#last[0-9]+months")) {
			String number = query.substring("#last".length(), query.length() - "months".length());
			try {
				return lastMonthsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#last[0-9]+calmonths")) {
			String number = query.substring("#last".length(), query.length() - "calmonths".length());
			try {
				return lastCalMonthsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if ("#lastmonth".equals(query)) {
			return lastMonthsRange(1);
		}
		if ("#lastcalmonth".equals(query)) {
			return lastCalMonthsRange(1);
		}
		if (query.matches("#next[0-9]+months")) {
			String number = query.substring("#next".length(), query.length() - "months".length());
			try {
				return nextMonthsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#next[0-9]+calmonths")) {
			String number = query.substring("#next".length(), query.length() - "calmonths".length());
			try {
				return nextCalMonthsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if ("#nextmonth".equals(query)) {
			return nextMonthsRange(1);
		}
		if ("#nextcalmonth".equals(query)) {
			return nextCalMonthsRange(1);
		}
		if ("#thismonth".equals(query)) {
			return thisMonthRange();
		}
		// "#thiscalmonth" and "#thismonth" share one builder.
		if ("#thiscalmonth".equals(query)) {
			return thisMonthRange();
		}
		if (query.matches("#last[0-9]+years")) {
			String number = query.substring("#last".length(), query.length() - "years".length());
			try {
				return lastYearsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#last[0-9]+calyears")) {
			String number = query.substring("#last".length(), query.length() - "calyears".length());
			try {
				return lastCalYearsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if ("#lastyear".equals(query)) {
			return lastYearsRange(1);
		}
		if ("#lastcalyear".equals(query)) {
			return lastCalYearsRange(1);
		}
		if (query.matches("#next[0-9]+years")) {
			String number = query.substring("#next".length(), query.length() - "years".length());
			try {
				return nextYearsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if (query.matches("#next[0-9]+calyears")) {
			String number = query.substring("#next".length(), query.length() - "calyears".length());
			try {
				return nextCalYearsRange(Integer.parseInt(number));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
		if ("#nextyear".equals(query)) {
			return nextYearsRange(1);
		}
		if ("#nextcalyear".equals(query)) {
			return nextCalYearsRange(1);
		}
		if ("#thisyear".equals(query)) {
			return thisYearRange();
		}
		// "#thiscalyear" and "#thisyear" share one builder.
		if ("#thiscalyear".equals(query)) {
			return thisYearRange();
		}
		// These patterns check only the shape. Month or day values out of range are rejected later
		// by ZonedDateTime.of, and the builder then returns null.
		if (query.matches("#\\d{4}-\\d{2}-\\d{2}")) {
			return isoDayRange(query);
		}
		if (query.matches("#before\\d{4}-\\d{2}-\\d{2}")) {
			return beforeDateClause(query);
		}
		if (query.matches("#after\\d{4}-\\d{2}-\\d{2}")) {
			return afterDateClause(query);
		}
		if (query.matches("#\\d{4}-\\d{2}")) {
			return isoMonthRange(query);
		}
		if (query.matches("#\\d{4}")) {
			return yearRange(query);
		}
		// Because matches() needs the whole string, the single-date pattern above can't capture a
		// span, which adds "_to_" and a second date.
		if (query.matches("#\\d{4}-\\d{2}-\\d{2}_to_\\d{4}-\\d{2}-\\d{2}")) {
			return dateSpanRange(query);
		}

		return null; // Not recognized
	}

	@SuppressWarnings("unchecked")
	private ZonedDateTime startOfToday() {
		// Rebuilds midnight in the configured zone from the clock's date fields. If midnight falls
		// in a daylight-saving gap, ZonedDateTime.of moves it forward by the length of the gap.
		ZonedDateTime now = (ZonedDateTime) clock.get();
		return ZonedDateTime.of(now.getYear(), now.getMonthValue(), now.getDayOfMonth(), 0, 0, 0, 0, zone); // round to
																											// start of
																											// day
	}

	@SuppressWarnings("unchecked")
	private ZonedDateTime now() {
		// Reads the clock on every call, so builders that use both now() and startOfToday() take
		// two separate readings.
		return (ZonedDateTime) clock.get();
	}

	/**
	 * Wraps the formatted instant in parentheses after the FieldType.ISODATE value, giving text of
	 * the form value(formatted-instant).
	 */
	private static String toIsoDate(ZonedDateTime date) {
		DateTimeFormatter dtf = DateFormats.isoMillisOffset();
		return FieldType.ISODATE.getValue() + "(" + dtf.format(date) + ")";
	}

	/**
	 * Builds a half-open interval: begin is included and end is excluded, so two adjacent ranges
	 * sharing a boundary never both match one instant.
	 */
	private String rangeClause(ZonedDateTime begin, ZonedDateTime end) {
		StringBuilder sb = new StringBuilder();
		sb.append("{ $gte: ");
		sb.append(toIsoDate(begin));
		sb.append(", $lt: ");
		sb.append(toIsoDate(end));
		sb.append(" }");
		return sb.toString();
	}

	private String todayRange() {
		ZonedDateTime begin = startOfToday();
		// plusDays keeps local time, so across a daylight-saving change the day spans 23 or 25
		// hours rather than 24.
		ZonedDateTime end = begin.plusDays(1);
		return rangeClause(begin, end);
	}

	private String yesterdayRange() {
		ZonedDateTime end = startOfToday();
		ZonedDateTime begin = end.minusDays(1);
		return rangeClause(begin, end);
	}

	private String tomorrowRange() {
		ZonedDateTime begin = startOfToday().plusDays(1);
		ZonedDateTime end = begin.plusDays(1);
		return rangeClause(begin, end);
	}

	/**
	 * A rolling window starting at this instant. With a count of 0, begin equals end and nothing
	 * matches.
	 */
	private String nextHoursRange(int hours) {
		ZonedDateTime begin = now();
		ZonedDateTime end = begin.plusHours(hours);
		return rangeClause(begin, end);
	}

	private String lastHoursRange(int hours) {
		ZonedDateTime end = now();
		ZonedDateTime begin = end.minusHours(hours);
		return rangeClause(begin, end);
	}

	private String nextMinutesRange(int minutes) {
		ZonedDateTime begin = now();
		ZonedDateTime end = begin.plusMinutes(minutes);
		return rangeClause(begin, end);
	}

	private String lastMinutesRange(int minutes) {
		ZonedDateTime end = now();
		ZonedDateTime begin = end.minusMinutes(minutes);
		return rangeClause(begin, end);
	}

	/**
	 * Covers the rest of today plus the given number of whole days. At 15:00 on the 10th, days 3
	 * runs from 15:00 on the 10th to midnight starting the 14th.
	 */
	private String nextDaysRange(int days) {
		ZonedDateTime begin = now();
		ZonedDateTime end = startOfToday().plusDays(days + 1);
		return rangeClause(begin, end);
	}

	/**
	 * Covers whole days only and skips today. Called at any time on the 10th, days 3 runs from
	 * midnight of the 11th to midnight of the 14th.
	 */
	private String nextCalDaysRange(int days) {
		ZonedDateTime today = startOfToday();
		ZonedDateTime begin = today.plusDays(1);
		ZonedDateTime end = today.plusDays(days + 1);
		return rangeClause(begin, end);
	}

	/**
	 * Covers the given number of whole days before today plus today so far. At 15:00 on the 10th,
	 * days 3 runs from midnight of the 7th to 15:00 on the 10th.
	 */
	private String lastDaysRange(int days) {
		ZonedDateTime end = now();
		ZonedDateTime begin = startOfToday().minusDays(days);
		return rangeClause(begin, end);
	}

	/**
	 * Covers whole days before today and leaves today out. Days 3 on the 10th covers the 7th
	 * through the 9th.
	 */
	private String lastCalDaysRange(int days) {
		ZonedDateTime today = startOfToday();
		ZonedDateTime begin = today.minusDays(days);
		ZonedDateTime end = today;
		return rangeClause(begin, end);
	}

	/**
	 * Unlike the range builders, this bound includes the current instant ($lte).
	 */
	private String uptoNowClause() {
		ZonedDateTime end = now();
		StringBuilder sb = new StringBuilder();
		sb.append("{ $lte: ");
		sb.append(toIsoDate(end));
		sb.append(" }");
		return sb.toString();
	}

	private String fromNowClause() {
		ZonedDateTime begin = now();
		StringBuilder sb = new StringBuilder();
		sb.append("{ $gte: ");
		sb.append(toIsoDate(begin));
		sb.append(" }");
		return sb.toString();
	}

	/**
	 * Starts at tomorrow's midnight, so nothing from today matches.
	 */
	private String afterTodayClause() {
		ZonedDateTime begin = startOfToday().plusDays(1);
		StringBuilder sb = new StringBuilder();
		sb.append("{ $gte: ");
		sb.append(toIsoDate(begin));
		sb.append(" }");
		return sb.toString();
	}

	/**
	 * Sets a strict bound at today's midnight, so only instants before today match.
	 */
	private String beforeTodayClause() {
		ZonedDateTime end = startOfToday();
		StringBuilder sb = new StringBuilder();
		sb.append("{ $lt: ");
		sb.append(toIsoDate(end));
		sb.append(" }");
		return sb.toString();
	}

	private String lastWeeksRange(int weeks) {
		// Rolling weeks are plain multiples of seven days passed to lastDaysRange, so they keep
		// its today-so-far end.
		return lastDaysRange(weeks * 7);
	}

	private String nextWeeksRange(int weeks) {
		return nextDaysRange(weeks * 7);
	}

	private String lastCalWeeksRange(int weeks) {
		// Remember, weeks run from MONDAY to SUNDAY in ISO dates! So MONDAY is day 1
		ZonedDateTime today = startOfToday();
		// Day-of-week values run from 1 for Monday to 7 for Sunday, so subtracting the value minus
		// one lands on this week's Monday; a Wednesday (3) steps back 2 days. The result is whole
		// weeks ending before this Monday.
		ZonedDateTime thisWeekMonday = today.minusDays(today.getDayOfWeek().getValue() - 1);
		ZonedDateTime end = thisWeekMonday;
		ZonedDateTime begin = end.minusWeeks(weeks);
		return rangeClause(begin, end);
	}

	private String nextCalWeeksRange(int weeks) {
		// Remember, weeks run from MONDAY to SUNDAY in ISO dates! So SUNDAY is day 7
		ZonedDateTime today = startOfToday();
		// Adds 8 minus the weekday value, which always lands on the following Monday's midnight:
		// Wednesday (3) adds 5, Sunday (7) adds 1 and Monday (1) adds 7. The range therefore holds
		// whole weeks after the current one.
		ZonedDateTime thisWeekSunday = today.plusDays(7 - today.getDayOfWeek().getValue() + 1);
		ZonedDateTime begin = thisWeekSunday;
		ZonedDateTime end = begin.plusWeeks(weeks);
		return rangeClause(begin, end);
	}

	private String thisWeekRange() {
		// Remember, weeks run from MONDAY to SUNDAY in ISO dates! So SUNDAY is day 7
		ZonedDateTime today = startOfToday();
		// This is the same Monday as in lastCalWeeksRange. The range is the whole current week,
		// including days already past.
		ZonedDateTime thisWeekMonday = today.minusDays(today.getDayOfWeek().getValue() - 1);
		ZonedDateTime begin = thisWeekMonday;
		ZonedDateTime end = begin.plusDays(7);
		return rangeClause(begin, end);
	}

	private String lastMonthsRange(int months) {
		// Not quite calendar months, this is 'backward months' we're coming from
		ZonedDateTime end = now();
		// Starts at midnight the given number of months back. minusMonths clamps to the last valid
		// day of the target month, so going one month back from the 31st into a 30-day month gives
		// the 30th.
		ZonedDateTime begin = startOfToday().minusMonths(months);
		return rangeClause(begin, end);
	}

	private String lastCalMonthsRange(int months) {
		// Calendar months running from first of last month to first of this month
		ZonedDateTime today = startOfToday();
		// Midnight on the first of the current month. Months 2 then covers the two whole months
		// before the current one.
		ZonedDateTime end = ZonedDateTime.of(today.getYear(), today.getMonthValue(), 1, 0, 0, 0, 0, zone);
		ZonedDateTime begin = end.minusMonths(months);
		return rangeClause(begin, end);
	}

	private String nextMonthsRange(int months) {
		// Not quite calendar months, this is 'this moment till in 'months' from now'
		ZonedDateTime begin = now();
		// Ends at tomorrow's midnight moved forward by the given months. At 15:00 on the 10th,
		// months 1 runs from now to midnight of the 11th of the next month.
		ZonedDateTime end = startOfToday().plusDays(1).plusMonths(months);
		return rangeClause(begin, end);
	}

	private String nextCalMonthsRange(int months) {
		// Calendar months, this is the first of next month through a few months on
		ZonedDateTime today = startOfToday();
		ZonedDateTime begin = ZonedDateTime.of(today.getYear(), today.getMonthValue(), 1, 0, 0, 0, 0, zone);
		begin = begin.plusMonths(1); // <-- this month doesn't count!
		// Called on any day of month M with months 2, the range runs from the 1st of M+1 to the
		// 1st of M+3, which is two whole months.
		ZonedDateTime end = begin.plusMonths(months);
		return rangeClause(begin, end);
	}

	private String thisMonthRange() {
		ZonedDateTime today = startOfToday();
		ZonedDateTime begin = ZonedDateTime.of(today.getYear(), today.getMonthValue(), 1, 0, 0, 0, 0, zone);
		// Covers the whole current month, including days already past.
		ZonedDateTime end = begin.plusMonths(1);
		return rangeClause(begin, end);
	}

	private String lastYearsRange(int years) {
		// Not quite calendar years, this is 'backward years' we're coming from
		ZonedDateTime end = now();
		// minusYears clamps 29 February to 28 February when the target year is not a leap year.
		ZonedDateTime begin = startOfToday().minusYears(years);
		return rangeClause(begin, end);
	}

	private String lastCalYearsRange(int years) {
		// Calendar years running from first 1st day of last year to first 1st day of this
		// year
		ZonedDateTime year = startOfToday();
		// January 1st of the current year at midnight. Years 2 covers the two whole years before
		// the current one.
		ZonedDateTime end = ZonedDateTime.of(year.getYear(), 1, 1, 0, 0, 0, 0, zone);
		ZonedDateTime begin = end.minusYears(years);
		return rangeClause(begin, end);
	}

	private String nextYearsRange(int years) {
		// Not quite calendar years, this is 'this moment ti in 'years' from now'
		ZonedDateTime begin = now();
		// Works like nextMonthsRange: from now to tomorrow's midnight moved forward by the given
		// years.
		ZonedDateTime end = startOfToday().plusDays(1).plusYears(years);
		return rangeClause(begin, end);
	}

	private String nextCalYearsRange(int years) {
		// Calendar years, this is Janurary 1st of next year angled out
		ZonedDateTime year = startOfToday();
		ZonedDateTime begin = ZonedDateTime.of(year.getYear(), 1, 1, 0, 0, 0, 0, zone);
		begin = begin.plusYears(1);
		// Years 1 runs from January 1st of next year to January 1st of the year after.
		ZonedDateTime end = begin.plusYears(years);
		return rangeClause(begin, end);
	}

	private String thisYearRange() {
		ZonedDateTime year = startOfToday();
		ZonedDateTime begin = ZonedDateTime.of(year.getYear(), 1, 1, 0, 0, 0, 0, zone);
		// Covers the whole current year, including days already past.
		ZonedDateTime end = begin.plusYears(1);
		return rangeClause(begin, end);
	}

	private String isoDayRange(String dateString) {
		try {
			// Uses fixed offsets after the "#": the year is at 1–4, the month at 6–7 and the day
			// from 9 to the end, so the hyphens at 5 and 8 are skipped.
			String sYear = dateString.substring(1, 1 + 4);
			String sMonth = dateString.substring(1 + 5, 1 + 5 + 2);
			String sDay = dateString.substring(1 + 5 + 3);
			ZonedDateTime begin = ZonedDateTime.of(Integer.parseInt(sYear), Integer.parseInt(sMonth),
					Integer.parseInt(sDay), 0, 0, 0, 0, zone);
			ZonedDateTime end = begin.plusDays(1);
			return rangeClause(begin, end);
		} catch (Exception e) {
			return null;
		}
	}

	private String beforeDateClause(String dateString) {
		try {
			// Offsets start after the 7-character "#before". Each step adds the field width plus
			// one for the hyphen, so the month starts at 12 and the day at 15.
			int index = "#before".length();
			String sYear = dateString.substring(index, index + 4);
			index = index + 1 + 4;
			String sMonth = dateString.substring(index, index + 2);
			index = index + 1 + 2;
			String sDay = dateString.substring(index);
			// The bound is midnight at the start of that date and is used with $lt, so the named
			// date itself is excluded.
			ZonedDateTime end = ZonedDateTime.of(Integer.parseInt(sYear), Integer.parseInt(sMonth),
					Integer.parseInt(sDay), 0, 0, 0, 0, zone);
			StringBuilder sb = new StringBuilder();
			sb.append("{ $lt: ");
			sb.append(toIsoDate(end));
			sb.append(" }");
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private String afterDateClause(String dateString) {
		try {
			// "#after" is 6 characters long, so the month starts at 11 and the day at 14.
			int index = "#after".length();
			String sYear = dateString.substring(index, index + 4);
			index = index + 1 + 4;
			String sMonth = dateString.substring(index, index + 2);
			index = index + 1 + 2;
			String sDay = dateString.substring(index);
			// Adding a day puts the bound at the next day's midnight, so the named date itself is
			// excluded.
			ZonedDateTime begin = ZonedDateTime
					.of(Integer.parseInt(sYear), Integer.parseInt(sMonth), Integer.parseInt(sDay), 0, 0, 0, 0, zone)
					.plusDays(1);
			StringBuilder sb = new StringBuilder();
			sb.append("{ $gte: ");
			sb.append(toIsoDate(begin));
			sb.append(" }");
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private String isoMonthRange(String monthString) {
		try {
			String sYear = monthString.substring(1, 1 + 4);
			String sMonth = monthString.substring(1 + 5, 1 + 5 + 2);
			// Only the day is fixed at 1. Month 00 or 13 makes ZonedDateTime.of throw, and the
			// method returns null.
			ZonedDateTime begin = ZonedDateTime.of(Integer.parseInt(sYear), Integer.parseInt(sMonth), 1, 0, 0, 0, 0,
					zone);
			ZonedDateTime end = begin.plusMonths(1);
			return rangeClause(begin, end);
		} catch (Exception e) {
			return null;
		}
	}

	private String yearRange(String yearString) {
		try {
			// Everything after "#" is the four-digit year, and the range covers all of that year.
			String sYear = yearString.substring(1);
			ZonedDateTime begin = ZonedDateTime.of(Integer.parseInt(sYear), 1, 1, 0, 0, 0, 0, zone);
			ZonedDateTime end = begin.plusYears(1);
			return rangeClause(begin, end);
		} catch (Exception e) {
			return null;
		}

	}

	private String dateSpanRange(String dateString) {

		try {
			// Uses fixed offsets into "#yyyy-mm-dd_to_yyyy-mm-dd": the first date sits at 1, 6 and
			// 9, "_to_" at 11–14, and the second date at 15, 20 and 23.
			String sYear0 = dateString.substring(1, 1 + 4);
			String sMonth0 = dateString.substring(6, 6 + 2);
			String sDay0 = dateString.substring(9, 9 + 2);
			String sYear1 = dateString.substring(15, 15 + 4);
			String sMonth1 = dateString.substring(20, 20 + 2);
			String sDay1 = dateString.substring(23);
			int year0 = Integer.parseInt(sYear0);
			int month0 = Integer.parseInt(sMonth0);
			int day0 = Integer.parseInt(sDay0);
			int year1 = Integer.parseInt(sYear1);
			int month1 = Integer.parseInt(sMonth1);
			int day1 = Integer.parseInt(sDay1);
			ZonedDateTime begin = ZonedDateTime.of(year0, month0, day0, 0, 0, 0, 0, zone);
			ZonedDateTime end = ZonedDateTime.of(year1, month1, day1, 0, 0, 0, 0, zone);
			// Moving the end to the following midnight makes the second date inclusive, so a span
			// from the 5th to the 7th covers three whole days. Begin is not checked against end,
			// so a reversed span gives a clause that no value satisfies.
			end = end.plusDays(1);
			return rangeClause(begin, end);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The zone in which every midnight here is built; it is set once by a constructor.
	 */
	private ZoneId zone;
	/**
	 * The source of the current time, read on every now() and startOfToday() call; its results are
	 * cast to ZonedDateTime.
	 */
	@SuppressWarnings("rawtypes")
	private Supplier clock;
}
