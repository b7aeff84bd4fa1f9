/*
 * Turns a column value into an Instant when its type allows.
 */
package t3.veltavio.jdbc;

import java.time.Instant;
import java.util.Optional;

import t3.veltavio.schema.ColumnValue;

public interface ValueConverter {
  Optional<Instant> convert(ColumnValue values);
}
