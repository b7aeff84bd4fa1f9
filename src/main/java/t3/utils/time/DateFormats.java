/*
 * Builds DateTimeFormatters for output, and each call returns a new one. The localized ones start
 * from the default locale's SHORT date pattern, with a MEDIUM time or none, pass it through
 * normalizeYear and resolve the caller's zone name via TimeUtils.zoneId. The rest use fixed
 * ISO-style patterns that are either pinned to UTC or print the value's own offset.
 */
package t3.utils.time;

import java.time.ZoneId;
import java.time.chrono.Chronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Locale;

public abstract class DateFormats {

    /**
     * A two-digit year becomes four digits unless "yyyy" is already present, and then commas are
     * dropped; for example "M/d/yy, h:mm a" becomes "M/d/yyyy h:mm a".
     */
    private static String normalizeYear(String pattern) {
        if (!pattern.contains("yyyy")) {
            pattern = pattern.replace("yy", "yyyy");
        }
        // Remove all commas from the localized pattern.
        return pattern.replaceAll(",", "");
    }

    public static DateTimeFormatter localizedDateTimeFormatter(String zoneId) {
        return DateTimeFormatter.ofPattern(
            normalizeYear(DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                FormatStyle.SHORT,
                FormatStyle.MEDIUM,
                Chronology.ofLocale(Locale.getDefault()),
                Locale.getDefault()))
        ).withZone(TimeUtils.zoneId(zoneId));
    }

    public static DateTimeFormatter localizedShortDateTimeFormatter(String zoneId) {
        // A null time style makes the locale pattern date-only, so this formatter prints no time.
        return DateTimeFormatter.ofPattern(
            normalizeYear(DateTimeFormatterBuilder.getLocalizedDateTimePattern(
                FormatStyle.SHORT,
                null,
                Chronology.ofLocale(Locale.getDefault()),
                Locale.getDefault()))
        ).withZone(TimeUtils.zoneId(zoneId));
    }

    public static DateTimeFormatter localizedMillisFormatter(String zoneId) {
        String partial = normalizeYear(DateTimeFormatterBuilder.getLocalizedDateTimePattern(
            FormatStyle.SHORT,
            FormatStyle.MEDIUM,
            Chronology.ofLocale(Locale.getDefault()),
            Locale.getDefault()));

        // Adds milliseconds after the seconds field unless a fraction is already there, e.g.
        // "h:mm:ss a" becomes "h:mm:ss.SSS a".
        if (!partial.contains(".S")) {
            partial = partial.replace("ss", "ss.SSS");
        }

        return DateTimeFormatter.ofPattern(partial).withZone(TimeUtils.zoneId(zoneId));
    }

    public static DateTimeFormatter isoMillisUtc() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneId.of("UTC"));
    }

    public static DateTimeFormatter isoSecondsUtc() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .withZone(ZoneId.of("UTC"));
    }

    /**
     * These two carry no zone, so the formatted value must hold its own offset, as a ZonedDateTime
     * or OffsetDateTime does. A bare Instant has none and cannot be formatted by them.
     */
    public static DateTimeFormatter isoMillisOffset() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    public static DateTimeFormatter isoSecondsOffset() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static DateTimeFormatter isoDate() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.of("UTC"));
    }

    public static DateTimeFormatter dayMonthYear() {
        // "LLL" is the standalone abbreviated month name in the default locale.
        return DateTimeFormatter.ofPattern("dd LLL yyyy").withZone(ZoneId.of("UTC"));
    }
}
