/*
 * Maps one SQL column to a MongoDB field name and type, and saves itself as a small versioned map.
 * The copy constructor reads any AliasedFieldDescriptor, taking its display name as the SQL column
 * and its name as the MongoDB field. SqlImportUnit uses that constructor to store the descriptors
 * callers give it.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

import t3.veltavio.settings.AliasedFieldDescriptor;
import app.utils.document.FieldType;

class FieldSpec implements AliasedFieldDescriptor {
   /**
    * Stored as an Integer, which fromMap casts back with (int), so the saved value must stay an
    * Integer.
    */
   private static final int VERSION = 1;

   private final String sqlColumnName;
   private final FieldType mongoType;
   private final String mongoFieldName;
   
   public FieldSpec(String sqlColumnName, FieldType mongoType, String mongoFieldName) {
      this.sqlColumnName = sqlColumnName;
      this.mongoType = mongoType;
      this.mongoFieldName = mongoFieldName;
   }
   
   public FieldSpec(AliasedFieldDescriptor fd) {
      this(fd.getDisplayName(), fd.getType(), fd.getName());
   }

   @Override
   public String getDisplayName() {
      return sqlColumnName;
   }
   
   @Override
   public FieldType getType() {
      return mongoType;
   }
   
   @Override
   public String getName() {
      return mongoFieldName;
   }
   
   public Map toMap() {
      Map<String, Object> result = new HashMap<>();
      result.put("version", VERSION);
      result.put("sqlColumnName", sqlColumnName);
      // Saved as the enum constant's name, so mongoType must be non-null.
      result.put("mongoPreferredType", mongoType.name());
      result.put("mongoFieldName", mongoFieldName);
      return result;
   }
   
   public static FieldSpec fromMap(Map map) {
      FieldType type = FieldType.valueOf((String) map.get("mongoPreferredType"));
      // stored TIMESTAMP types are read back as DATE
      if (type.equals(FieldType.TIMESTAMP)){
         type = FieldType.DATE;
      }
      // The type is parsed before this version check, so an unknown type name fails with
      // IllegalArgumentException whatever the version is.
      int version = (int) map.get("version");
      if(version == 1) {
         return new FieldSpec(
            (String) map.get("sqlColumnName"),
            type,
            (String) map.get("mongoFieldName")
         );
      } else {
         throw new UnsupportedOperationException();
      }
   }
}
