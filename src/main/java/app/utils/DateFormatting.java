package app.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for web requests (ISO-8601) and for messages shown to the user.
 * Every method returns null for a null date.
 */
public final class DateFormatting {

    /**
     * MEDIUM style. The locale is read once, when the class loads, so a later Locale.setDefault is
     * not seen.
     */
    private static final DateTimeFormatter SHORT_DATE =
            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault());

    private DateFormatting() {
    }

    /** ISO-8601 instant, e.g. 2024-03-01T10:15:30Z. */
    public static String formatInstant(Instant instant) {
        // ISO_INSTANT always writes UTC with a trailing Z.
        return instant == null ? null : DateTimeFormatter.ISO_INSTANT.format(instant);
    }

    /** ISO-8601 date, e.g. 2024-03-01. */
    public static String formatDate(LocalDate date) {
        return date == null ? null : DateTimeFormatter.ISO_LOCAL_DATE.format(date);
    }

    public static String formatDate(Date date) {
        // The day is taken in the system default zone. For example, 2024-03-01T23:30Z gives
        // 2024-03-02 at UTC+1.
        return date == null ? null : formatDate(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    /** The date for messages, in the user's locale (e.g. "1 Mar 2024"). */
    public static String formatShortDate(LocalDate date) {
        return date == null ? null : SHORT_DATE.format(date);
    }

    public static String formatShortDate(Date date) {
        return date == null ? null
                : formatShortDate(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
    }

    public static String formatShortDate(Instant instant) {
        // Uses the same system-zone conversion as the Date overload, so both give the same day for
        // the same moment.
        return instant == null ? null : formatShortDate(instant.atZone(ZoneId.systemDefault()).toLocalDate());
    }
}
