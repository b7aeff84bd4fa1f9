/*
 * Read-only view of a relation between a referencing table and its columns and a referenced table
 * and its columns.
 */
package t3.veltavio.jdbc;

import java.util.List;

import app.veltavio.SqlSource;

public interface SqlRelation {
   SqlSource getReferencedTable();

   List<String> getReferencedColumns();

   SqlSource getTable();
   List<String> getColumns();

   String getName();

   default String describe() {
      // For example, name fk with columns a, b and referenced columns x, y gives "fk [ T (a, b) →
      // R (x, y) ]", where T and R are each side's getColumn() value.
      return String.format( "%s [ %s (%s) \u2192 %s (%s) ]",
            getName(),
            getTable().getColumn(), String.join(", ", getColumns() ),
            getReferencedTable().getColumn(), String.join( ", ", getReferencedColumns() ) );
   }

}
