/*
 * Turns a raw column value into an Instant, reading text, Timestamp and Date values as UTC
 * wall-clock times and a DateTimeOffset by its own offset; any other type or unparsable text gives
 * an empty Optional.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import microsoft.sql.DateTimeOffset;

import t3.veltavio.schema.ColumnValue;

class InstantConverter implements ValueConverter {
    @Override
    public Optional<Instant> convert(ColumnValue columnValue) {
        Object value = columnValue.getRawValue();
        // A new formatter per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Instant instant;
        if (value instanceof String) {
            try {
                instant = format.parse((String) value).toInstant();
            } catch (ParseException e) {
                return Optional.empty();
            }
        } else if (value instanceof Timestamp) {
            // Going through toLocalDateTime drops the JVM time zone, so the fields are read as
            // UTC.
            instant = ((Timestamp) value).toLocalDateTime().toInstant(ZoneOffset.UTC);
        } else if (value instanceof Date) {
            instant = ((Date) value).toLocalDate().atStartOfDay().toInstant(ZoneOffset.UTC);
        } else if (value instanceof DateTimeOffset) {
            instant = ((DateTimeOffset) value).getOffsetDateTime().toInstant();
        } else {
            return Optional.empty();
        }
        return Optional.of(instant);
    }
}
