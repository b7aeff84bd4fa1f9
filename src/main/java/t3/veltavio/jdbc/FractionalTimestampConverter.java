/*
 * Parses a value's string form as a UTC timestamp with millisecond precision. Before parsing, the
 * fractional-second digits are padded or cut to exactly three so they fit the .SSS pattern. Null
 * and unparseable input yield an empty Optional.
 */
package t3.veltavio.jdbc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import t3.veltavio.schema.ColumnValue;

class FractionalTimestampConverter implements ValueConverter {
   // captures the digits after the decimal point
   private Pattern fractionPattern = Pattern.compile( "^[^.]+[.]([0-9]*)$" );

   @Override
   public Optional<Instant> convert( ColumnValue fld ) {

      final Object value = fld.getRawValue();

      if ( value == null ) {
         return Optional.empty();
      }

      final SimpleDateFormat fmt = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
      fmt.setTimeZone( TimeZone.getTimeZone( "UTC" ) );

      final Instant instant;
      try {
         String _val = value.toString();
         final Matcher matcher = fractionPattern.matcher( _val );
         // Matches only when the text has a single dot followed solely by digits; otherwise the
         // string goes to the parser unchanged.
         if( matcher.find() ) {
            final String group = matcher.group( 1 );
            final int length = group.length();
            if( length < 3 ) {
               // For example, a fraction of 7 has length 1, so two zeros are appended: .7 becomes
               // .700, not 7 milliseconds.
               _val += StringUtils.repeat( "0", ( 3 - length ) );
            } else if ( length > 3) {
               // keep only the first three fraction digits
               _val = _val.substring(0, ( _val.length() - length) + 3);
            }
         }
         instant = fmt.parse( _val ).toInstant();
      } catch ( ParseException e ) {
         return Optional.empty();
      }
      return Optional.of( instant );
   }
}
