package t3.veltavio.jdbc;

import java.util.Optional;

import t3.veltavio.schema.ColumnValue;

public interface ValueConverter {
  /**
   * Returns empty when no conversion applies to the value.
   */
  Optional convert(ColumnValue values);
}
