/*
 * Builds case-insensitive parsing formatters from the default locale's SHORT date and MEDIUM time
 * pattern. normalizePattern widens two-digit years, shortens two-letter month, day and hour fields
 * so that one- or two-digit input parses, and makes commas optional. Each public variant then
 * adjusts the pattern before attaching the zone from TimeUtils.zoneId: date only with midnight
 * defaults, added milliseconds, or seconds removed. The utc methods instead append a fixed 24-hour
 * time to a date pattern given by the caller.
 */
package t3.utils.time;

import java.time.ZoneId;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoField;
import java.util.Locale;

public abstract class ParsingDateFormats {

    private static String normalizePattern(String pattern) {
        String normalized1 = normalizeYearPattern(pattern);
        String normalized2 = normalizeDayPatterns(normalized1);
        // Make commas optional when parsing.
        return normalized2.replaceAll(",", "[,]");
    }

    public static DateTimeFormatter parsingFormatter(String zoneId) {
        String pattern = normalizePattern(
            DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                FormatStyle.SHORT,
                FormatStyle.MEDIUM,
                Chronology.ofLocale(Locale.getDefault()),
                Locale.getDefault())
        );
        return new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern(pattern)
            .toFormatter()
            .withZone(TimeUtils.zoneId(zoneId));
    }

    public static DateTimeFormatter parsingFormatterWithDefaults(String zoneId) {
        String pattern = normalizePattern(
            DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                FormatStyle.SHORT,
                null,
                Chronology.ofLocale(Locale.getDefault()),
                Locale.getDefault())
        );
        // The date-only pattern leaves the time fields unset; defaulting them to midnight lets the
        // parsed result combine with the zone into a full date-time.
        return new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern(pattern)
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
            .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
            .toFormatter()
            .withZone(TimeUtils.zoneId(zoneId));
    }

    public static DateTimeFormatter parsingMillisFormatter(String zoneId) {
        String partial = normalizePattern(DateTimeFormatterBuilder.getLocalizedDateTimePattern(
            FormatStyle.SHORT,
            FormatStyle.MEDIUM,
            Chronology.ofLocale(Locale.getDefault()),
            Locale.getDefault()));

        // Requires three fraction digits after the seconds unless the pattern already has a
        // fraction, e.g. "h:mm:ss a" becomes "h:mm:ss.SSS a".
        if (!partial.contains(".S")) {
            partial = partial.replace("ss", "ss.SSS");
        }

        return new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern(partial)
            .toFormatter()
            .withZone(TimeUtils.zoneId(zoneId));
    }

    public static DateTimeFormatter parsingNoSecondsFormatter(String zoneId) {
        String partial = normalizePattern(DateTimeFormatterBuilder.getLocalizedDateTimePattern(
            FormatStyle.SHORT,
            FormatStyle.MEDIUM,
            Chronology.ofLocale(Locale.getDefault()),
            Locale.getDefault()));

        // Strips the fraction and then the seconds, in this order: "H:mm:ss.SSS" becomes
        // "H:mm:ssSS", then "H:mm:ss", then "H:mm". The second step removes every remaining
        // uppercase S anywhere in the pattern.
        if (partial.contains(".S")) {
            partial = partial.replace(".S", "");
        }
        if (partial.contains("S")) {
            partial = partial.replace("S", "");
        }
        if (partial.contains(":ss")) {
            partial = partial.replace(":ss", "");
        }
        if (partial.contains(".ss")) {
            partial = partial.replace(".ss", "");
        }

        return new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern(partial)
            .toFormatter()
            .withZone(TimeUtils.zoneId(zoneId));
    }

    static String normalizeYearPattern(String startingPattern) {
        // Word boundaries match only a standalone "yy", so "d/M/yy" becomes "d/M/yyyy" while
        // "yyyy" is left as is.
        return startingPattern.replaceAll("\\byy\\b", "yyyy");
    }

    // Reduce two-letter month, day and hour fields to one letter.
    static String normalizeDayPatterns(String input) {
        // Word boundaries keep "MMM" and longer runs intact; "dd.MM.yy HH:mm" becomes "d.M.yy
        // H:mm".
        return input.replaceAll("\\bMM\\b", "M")
            .replaceAll("\\bdd\\b", "d")
            .replaceAll("\\bHH\\b", "H");
    }

    public static DateTimeFormatter utcMillisFormatter(String datePart) {
        // The single-letter hour accepts one or two digits. datePart must be a valid pattern, or
        // ofPattern throws IllegalArgumentException.
        return DateTimeFormatter.ofPattern(datePart + " H:mm:ss.SSS")
            .withZone(ZoneId.of("UTC"));
    }

    public static DateTimeFormatter utcSecondsFormatter(String datePart) {
        return DateTimeFormatter.ofPattern(datePart + " H:mm:ss")
            .withZone(ZoneId.of("UTC"));
    }

    public static DateTimeFormatter utcMinutesFormatter(String datePart) {
        return DateTimeFormatter.ofPattern(datePart + " H:mm")
            .withZone(ZoneId.of("UTC"));
    }
}
