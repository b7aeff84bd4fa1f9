/*
 * Converts java.sql Timestamp, Date and Time values to Instant, returning an empty Optional for
 * null or any other type.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.schema.ColumnValue;

class LegacyDateTimeConverter implements ValueConverter {
   @Override
   public Optional<Instant> convert( ColumnValue fld ) {

      final Object value = fld.getRawValue();
      if ( value == null ) {
         return Optional.empty();
      }

      final Instant instant;
      if ( value instanceof Timestamp ) {
         // A Timestamp's wall-clock fields are taken as UTC, while Date and Time below keep their
         // epoch milliseconds as they are. The two paths can therefore differ by the JVM's zone
         // offset.
         instant = ( ( Timestamp ) value ).toLocalDateTime()
               .atOffset( ZoneOffset.UTC )
               .toInstant();
      } else if (value instanceof Date) {
         instant = Instant.ofEpochMilli( ( (Date) value).getTime() );
      } else if ( value instanceof Time ) {
         instant = Instant.ofEpochMilli( ( (Time) value ).getTime() );
      } else {
         // nothing to do
         return Optional.empty();
      }
      return Optional.of( instant );
   }
}
