/*
 * Converts a column's raw JDBC date or timestamp into an Instant, reading values that carry no
 * zone as UTC.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.schema.ColumnValue;

class AstNode implements ValueConverter {
  @Override
  public Optional<Instant> convert(ColumnValue value) {
    Object raw = value.getRawValue();
    Instant instant;
    if (raw instanceof Timestamp) {
      // Only timestamptz keeps the Timestamp's own instant; other timestamps take their wall-clock
      // fields as UTC, so 10:00 becomes 10:00Z.
      if (value.getColumn().getTypeName().equals("timestamptz")) {
        instant = ((Timestamp) raw).toInstant();
      } else {
        instant = ((Timestamp) raw).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
      }
    } else if (raw instanceof Date) {
      instant = ((Date) raw).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant();
    } else {
      return Optional.empty();
    }
    return Optional.of(instant);
  }
}
