package app.veltavio;

import java.util.Collections;
import java.util.List;

import t3.veltavio.tosql.SqlValue;

/**
 * Builds statements from a list of values and renders itself as SQL text.
 *
 */
public interface SqlBuilder {
  Statement2 build(List values);

  default Statement2 buildWith(SqlValue... values) {
    // List.of rejects null elements, so a null value throws here.
    return build(List.of(values));
  }

  default Statement2 buildEmpty() {
    return build(Collections.emptyList());
  }

  String toSqlString();
}
