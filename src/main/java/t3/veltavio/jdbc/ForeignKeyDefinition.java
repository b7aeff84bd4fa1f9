/*
 * Immutable value holding the catalog, schema and table on the referenced (pk) side and on the
 * referencing (fk) side of a foreign key, plus the key and constraint names. Equality and hashing
 * cover those eight strings but not the attached SqlTable. Two definitions read through different
 * metadata objects therefore compare equal and collapse into one entry of a hash-based collection.
 */
package t3.veltavio.jdbc;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class ForeignKeyDefinition {
   final String pkCatalog;
   final String pkSchema;
   final String pkTable;
   final String fkCatalog;
   final String fkSchema;
   final String fkTable;
   /**
    * Not exposed to other classes; it only takes part in equals and hashCode.
    */
   private final String pkName;
   final String name;
   final SqlTable metadata;

   public ForeignKeyDefinition( SqlTable metadata, String pkCatalog, String pkSchema,
                                String pkTable, String fkCatalog, String fkSchema,
                                String fkTable, String pkName, String name ) {
      this.metadata = metadata;
      this.pkCatalog = pkCatalog;
      this.pkSchema = pkSchema;
      this.pkTable = pkTable;
      this.fkCatalog = fkCatalog;
      this.fkSchema = fkSchema;
      this.fkTable = fkTable;
      this.pkName = pkName;
      this.name = name;
   }

   @Override
   public boolean equals( Object o ) {
      if ( this == o ) return true;
      if ( o == null || getClass() != o.getClass() ) return false;
      final ForeignKeyDefinition that = ( ForeignKeyDefinition ) o;
      return new EqualsBuilder()
            .append( pkCatalog, that.pkCatalog )
            .append( pkSchema, that.pkSchema )
            .append( pkTable, that.pkTable )
            .append( fkCatalog, that.fkCatalog )
            .append( fkSchema, that.fkSchema )
            .append( fkTable, that.fkTable )
            .append( pkName, that.pkName )
            .append( name, that.name )
            .isEquals();
   }

   @Override
   public int hashCode() {
      // Hashes the same eight fields that equals compares, which keeps the two consistent; the
      // builder's two seeds must be odd.
      return new HashCodeBuilder( 17, 37 )
            .append( pkCatalog )
            .append( pkSchema )
            .append( pkTable )
            .append( fkCatalog )
            .append( fkSchema )
            .append( fkTable )
            .append( pkName )
            .append( name )
            .toHashCode();
   }
}
