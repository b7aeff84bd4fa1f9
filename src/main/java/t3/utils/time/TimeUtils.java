/*
 * Static helpers that resolve zone names, format instants and durations, and compare dates. zoneId
 * maps the "UTC" and "Local Time Zone" names and falls back to UTC for unknown ones, and this
 * package's formatter classes call it. The end-of-day checks measure against the UTC-12 offset.
 */
package t3.utils.time;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.DateTime;

public abstract class TimeUtils {

    public static final String UTC_ID = "UTC";

    public static final String LOCAL_ZONE_ID = "Local Time Zone";

    public static ZonedDateTime atZone(Instant time, String zoneId) {
        return ZonedDateTime.ofInstant(time, zoneId(zoneId));
    }

    /**
     * A malformed or unknown ID gives UTC rather than an exception. A null argument throws
     * NullPointerException at the first equals.
     */
    public static ZoneId zoneId(String zoneId) {
        if (zoneId.equals(UTC_ID)) {
            return ZoneId.of(UTC_ID);
        }
        if (zoneId.equals(LOCAL_ZONE_ID)) {
            return ZoneId.systemDefault();
        }
        try {
            return ZoneId.of(zoneId);
        } catch (DateTimeException e) {
            return ZoneId.of(UTC_ID);
        }
    }

    public static String formatUtc(Instant time) {
        // A whole second prints without a fraction. Otherwise three truncated digits are printed,
        // so 1_500_000 nanoseconds prints ".001".
        String format = time.getNano() == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS";
        return ZonedDateTime.ofInstant(time, ZoneId.of("UTC")).format(DateTimeFormatter.ofPattern(format));
    }

    public static String formatLocal(Instant instant) {
        // The zone is set because the LONG time style prints a zone name, which an Instant alone
        // cannot supply.
        return DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.LONG)
            .withZone(ZoneId.systemDefault())
            .format(instant);
    }

    public static String localZoneShortName() {
        return ZoneId.systemDefault().getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());
    }

    /**
     * @return For instance, "12s", "1m 30s", or "1h 30m".
     * Minutes and seconds will have a leading zero when there's another unit to the left of them.
     */
    public static String formatDurationShort(Duration duration) {
        // getSeconds drops the fraction. For example, 3_725 seconds gives 62 minutes and so "1h
        // 02m", with the leftover seconds dropped.
        long secondsElapsed = duration.getSeconds();
        if (secondsElapsed < 60) {
            return String.format("%ds", secondsElapsed);
        }
        long minutesElapsed = secondsElapsed / 60;
        if (duration.getSeconds() < 3_600) {
            return String.format("%dm %02ds", minutesElapsed, secondsElapsed % 60);
        }
        // 110 minutes = 1 hour 50 minutes
        return String.format("%dh %02dm", minutesElapsed / 60, minutesElapsed % 60);
    }

    public static String describeDuration(Duration duration) {
        if (duration.isNegative()) {
            throw new IllegalArgumentException("Duration can't be negative: " + duration.toString());
        }
        long durationInMillis = duration.toMillis();
        // Example: 3_723_004 ms splits into 1 hour, 2 minutes, 3 seconds and 4 ms.
        long hours = durationInMillis / 3_600_000L;
        long minutes = (durationInMillis % 3_600_000L) / 60_000L;
        long seconds = (durationInMillis % 60_000L) / 1_000L;
        long millis = durationInMillis % 1_000L;
        List<String> parts = new ArrayList<>();
        String prefix = ", ";
        // Once a larger unit is added, every smaller one follows even at zero, so 3_600_000 ms
        // gives "1 hour, 0 minutes, 0 seconds and 0 milliseconds". Milliseconds always appear, so
        // a zero duration reads "0 milliseconds".
        if (hours > 0 || !parts.isEmpty()) {
            parts.add(hours + (hours == 1 ? " hour" : " hours"));
        }
        if (minutes > 0 || !parts.isEmpty()) {
            parts.add(minutes + (minutes == 1 ? " minute" : " minutes"));
        }
        if (seconds > 0 || !parts.isEmpty()) {
            parts.add(seconds + (seconds == 1 ? " second" : " seconds"));
        }
        parts.add(millis + (millis == 1 ? " millisecond" : " milliseconds"));
        // All parts but the last are joined with ", " and the last is attached with " and "; a
        // single part stands alone.
        String comma = parts.size() == 1 ? null : StringUtils.join(parts.subList(0, parts.size() - 1), prefix);
        String last = parts.get(parts.size() - 1);
        if (comma == null) {
            return last;
        }
        return comma + " and " + last;
    }

    /**
     * @return true if the date has ended in every time zone
     */
    public static boolean isPastDate(LocalDate date) {
        // The date counts as past only when it is already over at UTC-12, not merely in the local
        // zone.
        return LocalDate.now(ZoneOffset.ofHours(-12)).isAfter(date);
    }

    /**
     * End of the day, according to UTC-12
     */
    public static Instant endOfDayInstant(LocalDate date) {
        // Midnight starting the next day at UTC-12 equals noon UTC on that next day.
        return Instant.ofEpochSecond(
            date.plusDays(1)
                .toEpochSecond(LocalTime.of(0, 0),
                    ZoneOffset.ofHours(-12)
                )
        );
    }

    public static boolean isValidEpochSeconds(long epochSeconds, TimeUnit timeUnit) {
        // Only TimeUnit.SECONDS can return true, and then only when the value fits Instant's
        // range.
        if (timeUnit.equals(TimeUnit.SECONDS)) {
            return epochSeconds >= Instant.MIN.getEpochSecond() && epochSeconds <= Instant.MAX.getEpochSecond();
        }
        // Other units are not supported.
        return false;
    }

    public static Instant fromSwtDateTime(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        // SWT DateTime months are zero-based like Calendar's, so they pass through unchanged. The
        // fields are read in the system default zone.
        calendar.set(
            dateTime.getYear(),
            dateTime.getMonth(),
            dateTime.getDay(),
            dateTime.getHours(),
            dateTime.getMinutes(),
            dateTime.getSeconds()
        );
        return calendar.getTime().toInstant();
    }

    public static String formatZoned(ZonedDateTime time, boolean includeSeconds) {
        if (null != time) {
            String format = includeSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            // The pattern has no zone, so the values print in the ZonedDateTime's own zone.
            // Without seconds, only the date is printed.
            return DateTimeFormatter.ofPattern(format).format(time);
        }
        return "";

    }

    public static String formatDateTimeLong(Instant result) {
        if (result == null) {
            return "";
        }
        return DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm:ss", Locale.getDefault())
            .withZone(java.util.TimeZone.getDefault().toZoneId())
            .format(result);
    }

    public static long daysSince(Date date) {
        // The integer division below truncates toward zero, so 36 hours ago gives 1.
        long diffMillis = new Date().getTime()- date.getTime();
        // The result is the number of whole days elapsed. Dates in the future give a negative
        // value.
        return (diffMillis / (1000 * 60 * 60 * 24));
    }

    public static int compareNullable(Instant a, Instant b) {
        // Nulls sort after every non-null instant in ascending order.
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        return a.compareTo(b);
    }
}
