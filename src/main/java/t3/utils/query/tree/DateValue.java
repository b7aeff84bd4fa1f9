package t3.utils.query.tree;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date constant of a query: GETDATE()/DATE() (now, or a date from a string or epoch
 * milliseconds) and ISODATE('2020-01-31T10:00:00Z').
 */
public class DateValue extends Constant {
    /**
     * ISO-8601 in UTC with milliseconds, as MongoDB shows dates.
     */
    public static final DateFormat dateFormat = utcFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static DateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    protected DateValue(Date date) {
        super(date);
    }

    @Override
    public String toString() {
        // SimpleDateFormat keeps mutable state, so every use of the shared instance locks on it.
        synchronized (dateFormat) {
            return String.format("ISODate(\"%s\") (DATE)", dateFormat.format((Date) getWrappedValue()));
        }
    }

    /**
     * No argument: now. One argument: a date string (ISO-8601 date or date-time, with or without
     * zone; UTC when none) or a number of milliseconds since the epoch.
     */
    public static Expression parseAnyDate(ExpressionList args) {
        BuiltinFunctions.checkSimpleArguments(args);
        if (args.isEmpty()) {
            return new DateValue(new Date());
        }
        if (args.size() != 1) {
            throw new IllegalArgumentException("DATE() takes zero or one argument(s)");
        }
        Object arg = args.get(0).getValue();
        // Fractions are truncated: 1.9 becomes 1 millisecond after the epoch.
        if (arg instanceof Number) {
            return new DateValue(new Date(((Number) arg).longValue()));
        }
        if (arg instanceof Date) {
            return new DateValue((Date) arg);
        }
        if (arg instanceof String) {
            return new DateValue(parse((String) arg));
        }
        throw new IllegalArgumentException("argument should be either a date string or a number of milliseconds");
    }

    /**
     * One argument, an ISO-8601 date or date-time string.
     */
    public static Expression parseIsoDate(ExpressionList args) {
        BuiltinFunctions.checkSimpleArguments(args);
        if (args.size() != 1 || !(args.get(0).getValue() instanceof String)) {
            throw new IllegalArgumentException("ISODATE() takes one string argument");
        }
        return new DateValue(parse((String) args.get(0).getValue()));
    }

    private static Date parse(String text) {
        // Forms are tried from most to least specific, and only the last failure is reported.
        // "2020-01-31T10:00+02:00" keeps its offset, while forms without a zone are read as UTC.
        String value = text.trim();
        try {
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (DateTimeParseException e) {
            // no zone given, or another form below
        }
        try {
            return Date.from(Instant.parse(value));
        } catch (DateTimeParseException e) {
            // not an instant
        }
        try {
            // "2020-01-31 10:00" is read as 2020-01-31T10:00 UTC. The text is already trimmed, so
            // only inner spaces are replaced.
            return Date.from(LocalDateTime.parse(value.replace(' ', 'T')).toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException e) {
            // not a local date-time
        }
        try {
            // "2020-01-31" becomes midnight UTC, 2020-01-31T00:00:00.000Z.
            return Date.from(LocalDate.parse(value).atStartOfDay().toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException e) {
            // not a local date
        }
        try {
            synchronized (dateFormat) {
                return dateFormat.parse(value);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text);
        }
    }
}
