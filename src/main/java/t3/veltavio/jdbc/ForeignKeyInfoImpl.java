/*
 * Presents one foreign key as an SqlRelation. Table identities come from the ForeignKeyDefinition,
 * and column names come from a list of ForeignKeyRow entries, one per column pair. Both column
 * getters map that same list in its stored order, so position i of getColumns matches position i
 * of getReferencedColumns.
 */
package t3.veltavio.jdbc;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.veltavio.SqlSource;

class ForeignKeyInfoImpl implements SqlRelation {

   private final ForeignKeyDefinition key;
   private final List<ForeignKeyRow> columns;
   final SqlTable metadata;

   public ForeignKeyInfoImpl( SqlTable metadata,
                              ForeignKeyDefinition key,
                              List<ForeignKeyRow> columns ) {
      this.metadata = metadata;
      this.key = key;
      this.columns = columns;
   }

   @Override
   public SqlSource getReferencedTable() {
      // A new SqlSource is built from the pk-side names on each call.
      return new SqlSource( key.pkCatalog, key.pkSchema, key.pkTable );
   }

   @Override
   public List<String> getReferencedColumns() {
      return columns.stream()
            .map(ForeignKeyRow::getPkColumn)
            .collect( Collectors.toList() );
   }

   @Override
   public SqlSource getTable() {
      // The referencing side, built from the fk-side names.
      return new SqlSource( key.fkCatalog, key.fkSchema, key.fkTable );
   }

   @Override
   public List<String> getColumns() {
      return columns.stream()
            .map( ForeignKeyRow::getFkColumn )
            .collect( Collectors.toList() );
   }

   @Override
   public String getName() {
      return key.name;
   }

   @Override
   public boolean equals( Object o ) {
      if ( this == o ) return true;
      if ( o == null || getClass() != o.getClass() ) return false;
      final ForeignKeyInfoImpl that = ( ForeignKeyInfoImpl ) o;
      // Equality rests on the key and the column list, compared in order. The metadata reference
      // is left out, as it is in ForeignKeyDefinition.
      return new EqualsBuilder()
            .append( key, that.key )
            .append( columns, that.columns )
            .isEquals();
   }

   @Override
   public int hashCode() {
      return new HashCodeBuilder( 17, 37 )
            .append( key )
            .append( columns )
            .toHashCode();
   }
}
