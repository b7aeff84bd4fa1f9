/*
 * Turns a column's raw value into a UTC Instant from a formatted string, a Timestamp or a Date.
 * Null, any other type and an unparseable string all yield an empty Optional.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import t3.veltavio.schema.ColumnValue;

public class DateTimeConverter implements ValueConverter {
   @Override
   public Optional<Instant> convert( ColumnValue field ) {

      final Object value = field.getRawValue();

      // A new formatter is built per call because SimpleDateFormat keeps mutable parse state. UTC
      // makes the text's wall-clock time read as UTC.
      final SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
      fmt.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

      final Instant instant;
      if ( value instanceof String ) {
         try {
            instant = fmt.parse( ( String ) value ).toInstant();
         } catch ( ParseException e ) {
            return Optional.empty();
         }
      } else if ( value instanceof Timestamp ) {
         // The Timestamp's local fields are re-read as UTC wall-clock time instead of keeping its
         // epoch millis.
         instant = ( ( Timestamp ) value ).toLocalDateTime()
               .atZone( ZoneOffset.UTC )
               .toInstant();
      } else if ( value instanceof Date ) {
         // Date.toString gives a yyyy-mm-dd string, which LocalDate parses; the result is midnight
         // UTC of that day.
         instant = LocalDate.parse(value.toString())
               .atStartOfDay(ZoneOffset.UTC)
               .toInstant();
      } else {
         return Optional.empty();
      }
      return Optional.of( instant );
   }
}
