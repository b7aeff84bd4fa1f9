/*
 * Describes migrating one SQL table into a MongoDB collection. It holds the source SQL connection
 * id, catalog, schema and table name, the chosen field mappings and the row-to-document conversion
 * settings, with the destination in the inherited ImportTarget. The target getters read through
 * that ImportTarget, so a target must be set before they, describe, validate or toMap are called.
 * validate collects every problem it finds as ValidationIssue entries instead of stopping at the
 * first one. toMap always writes version 2, and fromMap also reads version 1, which differs only
 * in the key names of the target part.
 */
package t3.utils.export.importunit;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.task2.ConfigurationException;
import app.eldanex.gui.AppWindow;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.veltavio.SqlFieldTypes;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.settings.AliasedFieldDescriptor;
import t3.veltavio.settings.ConversionSettings;
import app.utils.NameValidator;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.connman.SqlConnectionManager;
import app.utils.export.ConflictPolicy;

public class SqlImportUnit extends ImportUnit {
   /**
    * Stored as an Integer, which fromMap casts back with (int).
    */
   private static final int VERSION = 2;

   /**
    * This is the SQL source connection; the MongoDB destination's id lives in the target instead.
    */
   private UUID connectionId;
   private String sourceCatalog, sourceSchema;
   private String sourceTableName;
   /**
    * null means no table's fields have been chosen yet, and validate reports that case as an
    * incomplete configuration.
    */
   private List<FieldSpec> fieldSpecs;
   /**
    * Kept as this default until setRowToDocumentOptions or fromMap replaces it.
    */
   private ConversionSettings rowToDocumentOptions = new ConversionSettings();

   
   public UUID getConnectionId() {
      return connectionId;
   }

   public void setConnectionId(UUID connectionId) {
      this.connectionId = connectionId;
   }
   
   public String getSourceCatalog() {
      return sourceCatalog;
   }

   public void setSourceCatalog(String sourceCatalog) {
      this.sourceCatalog = sourceCatalog;
   }

   public String getSourceSchema() {
      return sourceSchema;
   }

   public void setSourceSchema(String sourceSchema) {
      this.sourceSchema = sourceSchema;
   }

   public String getSourceTableName() {
      return sourceTableName;
   }

   public void setSourceTableName(String sourceTableName) {
      this.sourceTableName = sourceTableName;
   }
   
   
   /**
    * Each descriptor is rewrapped as a FieldSpec holding its display name, type and name. The
    * stored list therefore keeps no reference to the caller's list or descriptor objects. A null
    * list clears the mappings.
    */
   public void setFieldSpecs(List<? extends AliasedFieldDescriptor> fields) {
      if(fields == null) {
         this.fieldSpecs = null;
      } else {
         this.fieldSpecs = fields.stream()
                                 .map(FieldSpec::new)
                                 .collect(Collectors.toList());
      }
   }

   public ConversionSettings getRowToDocumentOptions() {
      return rowToDocumentOptions;
   }

   public void setRowToDocumentOptions(ConversionSettings rowToDocumentOptions) {
      this.rowToDocumentOptions = rowToDocumentOptions;
   }

   public UUID getTargetConnectionId() {
      return getTarget().getConnectionId();
   }
   
   public String getTargetDatabase() {
      return getTarget().getDatabase();
   }

   public String getTargetCollection() {
      return getTarget().getCollection();
   }

   public ConflictPolicy getInsertionMode() {
      return getTarget().getInsertionMode();
   }
  
   /**
    * Returns a new list on each call, so callers cannot change the stored mappings through it.
    * null passes through unchanged.
    */
   public List<AliasedFieldDescriptor> getFieldSpecs() {
      if(fieldSpecs == null)
         return null;
      return new ArrayList<>(fieldSpecs);
   }
   
   @Override
   public String describe() {
      // Both lookups run each time this is called, and a missing connection prints "<Connection
      // not found>" in its place.
      SqlConnection sqlConn = SqlConnectionManager.getInstance().getConnection(getConnectionId());
      Connection4 mongoConn = ConnectionManager2.getInstance().findConnection2(getTargetConnectionId());
      return   "Migration from SQL\n" +
               "\n" +
               "Source:\n" +
               "\t" + SqlFieldTypes.joinQualifiedName(getSourceCatalog(), getSourceSchema()) + "." + getSourceTableName() + "@" + (sqlConn == null ? "<Connection not found>" : sqlConn.getName()) + "\n" +
               "\n" +
               "Target:\n" +
               "\t" + getTargetDatabase() + "." + getTargetCollection() + "@" + (mongoConn == null ? "<Connection not found>" : mongoConn.getDisplayName());
   }

   /**
    * mongoConnection is only passed on to NameValidator.validateNamespace. Every check runs, so
    * one configuration can yield several issues.
    */
   public List<ValidationIssue> validate(Connection3 mongoConnection) {
      List<ValidationIssue> result = new ArrayList<>();
      
      if(getConnectionId() == null) {
         result.add(new ValidationIssue("No source connection provided", "Please select a source SQL server"));
      } else {
         SqlConnection sqlConnection = SqlConnectionManager.getInstance().getConnection(getConnectionId());
         if(sqlConnection == null) {
            result.add(new ValidationIssue("Source connection not found", "The source connection set for this import operation is no longer saved in the connection manager. Please select a valid SQL target connection."));
         } else {
            // Restrictions are checked only once the source connection is known to exist.
            for(String issue : SqlConnectionManager.getInstance().getRestrictions(getConnectionId())) {
               result.add(new ValidationIssue("SQL Connection Restriction", issue));
            }
         }
      }
      // Passes when there is a table name and at least one of catalog or schema. For example,
      // catalog null, schema "dbo" and table "orders" passes, while an empty catalog and an empty
      // schema fail even with a table name.
      if((Strings.isNullOrEmpty(sourceCatalog) && Strings.isNullOrEmpty(sourceSchema)) || Strings.isNullOrEmpty(sourceTableName)) {
         result.add(new ValidationIssue("No source table provided", "Please specify the source table"));
      }

      if(getTargetConnectionId() == null) {
         result.add(new ValidationIssue("No target connection provided", "Please select a target MongoDB server"));
      }
      // The name checks run even when the target connection is missing, so name issues and
      // connection issues can be reported together.
      for(String ex : (List<String>) NameValidator.validateDatabaseName(getTargetDatabase())) {
         result.add(new ValidationIssue("Invalid database name", ex));
      }
      for(String ex : (List<String>) NameValidator.validateCollectionName(getTargetCollection())) {
         result.add(new ValidationIssue("Invalid collection name", ex));
      }
      NameValidator.validateNamespace(mongoConnection, getTargetDatabase(), getTargetCollection()).ifPresent(ex -> result.add(new ValidationIssue("Invalid collection name", (String) ex)));
      // Separate from the null check above: this reports a set id that no longer matches a saved
      // connection.
      Connection4 selectedMongoConn = ConnectionManager2.getInstance().findConnection2(getTargetConnectionId());
      if(selectedMongoConn == null) {
         result.add(new ValidationIssue("Target connection not found", "The target connection set for this import operation is no longer saved in the connection manager. Please select a valid MongoDB target connection."));
      }

      if(fieldSpecs == null) {
         result.add(new ValidationIssue("Incomplete configuration", "This configuration is incomplete. Please make sure that you have selected a source table"));
      }
      
      return result;
   }
   
   /**
    * Each of these three checks looks up the source connection when it is called, and answers
    * false when the manager returns no connection.
    */
   public boolean isOracleSource() {
      SqlConnection conn = SqlConnectionManager.getInstance().getConnection(connectionId);
      return conn != null && conn.getSqlFormat().isOracle();
   }

   public boolean isSybaseSource() {
      SqlConnection conn = SqlConnectionManager.getInstance().getConnection(connectionId);
      return conn != null && conn.getSqlFormat().isSybase();
   }

   public boolean isDb2Source() {
      SqlConnection conn = SqlConnectionManager.getInstance().getConnection(connectionId);
      return conn != null && conn.getSqlFormat().isDB2();
   }

   @Override
   public Map toMap() {
      Map<String, Object> result = super.toMap();
      result.put("version", VERSION);
      result.put("type", "SqlImportUnit");
      // Written even when null, as a null value, and parseUuid in fromMap turns that back into
      // null.
      result.put("sourceSqlConnectionId", uuidToString(connectionId));
      result.put("sourceCatalog", sourceCatalog);
      result.put("sourceSchema", sourceSchema);
      result.put("sourceTableName", sourceTableName);
      result.put("rowToDocumentOptions", rowToDocumentOptions.toMap());
      // The target keys share the top-level map, which is where the version 2 branch of fromMap
      // looks for them.
      result.putAll(target.toMap());
      // The key is left out when no mappings are set, and fromMap then leaves fieldSpecs null.
      if(fieldSpecs != null) {
         result.put("fieldSpecs", fieldSpecs.stream().map(FieldSpec::toMap).collect(Collectors.toList()));
      }
      return result;
   }
   
   public static SqlImportUnit fromMap(Map map) {
      // The version matters only for the target part, because the source fields and field specs
      // use the same keys in both layouts.
      int version = (int) map.get("version");
      
      SqlImportUnit result = new SqlImportUnit();
      result.setConnectionId(parseUuid((String) map.get("sourceSqlConnectionId")));
      result.setSourceCatalog((String) map.get("sourceCatalog"));
      result.setSourceSchema((String) map.get("sourceSchema"));
      result.setSourceTableName((String) map.get("sourceTableName"));
      result.setRowToDocumentOptions(ConversionSettings.fromMap((Map) map.get("rowToDocumentOptions")));
      // The instanceof test also covers an absent or null entry, which leaves fieldSpecs null.
      if(map.get("fieldSpecs") instanceof List) {
         result.setFieldSpecs(((List<Map>) map.get("fieldSpecs")).stream()
               .map(FieldSpec::fromMap)
               .collect(Collectors.toList()));
      }

      
      ImportTarget target;
      // Version 1 stored the target under targetMongoConnectionId and documentInsertionMode, while
      // version 2 uses the keys written by ImportTarget.toMap. In both layouts the insertion mode
      // must be present, because ConflictPolicy.valueOf rejects null.
      if(version == 1) {
         target = new ImportTarget(
            parseUuid((String) map.get("targetMongoConnectionId")),
            (String) map.get("targetDatabase"),
            (String) map.get("targetCollection"),
            ConflictPolicy.valueOf((String) map.get("documentInsertionMode"))
         );
      } else if(version == 2) {
         UUID connectionId = null;
         if (map.containsKey("connectionUUID"))
            connectionId = UUID.fromString((String) map.get("connectionUUID"));

         target = new ImportTarget(
            connectionId,
            (String) map.get("targetDatabase"),
            (String) map.get("targetCollection"),
            ConflictPolicy.valueOf((String) map.get("insertionMode"))
         );
      } else {
         throw new ConfigurationException("SqlImportUnit: invalid file version: " + version);
      }

      DataMaskingUnit dmUnit;
      // A dmUnit that fails to load is replaced by a masking unit built from the target's database
      // and collection names. The other unit types instead keep the constructor's default in this
      // case.
      try {
         dmUnit = DataMaskingUnit.fromMap(new DataMaskingJob(), (Map) map.get("dmUnit"));
      } catch (Exception e1) {
         Logger.error(e1);
         dmUnit = DataMaskingUnit.create(new DataMaskingJob(), target.getDatabase(), target.getCollection());
      }
      target.withMaskingUnit(dmUnit);

      result.setTarget(target);
      return result;
   }

   
   /**
    * Null-preserving counterpart of parseUuid, so an unset id survives saving and reloading.
    */
   private static String uuidToString(UUID uuid) {
      if(uuid == null)
         return null;

      return uuid.toString();
   }
   
   /**
    * A non-null string that is not a UUID throws IllegalArgumentException.
    */
   private static UUID parseUuid(String uuid) {
      if(uuid == null)
         return null;
      
      return UUID.fromString(uuid);
   }
   
}
