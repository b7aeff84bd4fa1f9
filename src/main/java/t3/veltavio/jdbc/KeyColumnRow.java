/*
 * Copies one row of a result set with JDBC's getPrimaryKeys column layout into fields. It reads
 * whatever row the cursor is on, so the caller must have advanced the cursor first.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

class KeyColumnRow {
   private final String catalog;
   private final String schema;
   private final String tableName;
   private final String columnName;
   private final int keySeq;
   private final String pkName;

   final SqlTable metadata;

   KeyColumnRow( SqlTable metadata, ResultSet rs2 ) throws SQLException {

      this.metadata = metadata;
      catalog = rs2.getString( "TABLE_CAT" );
      schema = rs2.getString( "TABLE_SCHEM" );
      tableName = rs2.getString( "TABLE_NAME" );
      columnName = rs2.getString( "COLUMN_NAME" );
      keySeq = rs2.getInt( "KEY_SEQ" );
      pkName = rs2.getString( "PK_NAME" );
   }

   /**
    * KEY_SEQ is 1-based, so 1 maps to index 0; a SQL NULL reads as 0 and gives -1.
    */
   public int getIndex() {
      return keySeq - 1;
   }

   public String getColumnName() {
      // A null column name is returned as an empty string.
      return Strings.nullToEmpty( columnName );
   }
}
