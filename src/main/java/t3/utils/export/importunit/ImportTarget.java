/*
 * Holds where imported documents go: connection id, database, collection, conflict policy and a
 * data-masking unit. toMap produces flat keys that each import unit merges into its own map, and
 * the unit classes read those same keys back in their fromMap methods.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.utils.export.ConflictPolicy;

public class ImportTarget {
   private UUID connectionId;
   private String database;
   private String collection;
   private ConflictPolicy insertionMode;
   private DataMaskingUnit maskingUnit;

   public ImportTarget(UUID connectionId, String database, String collection, ConflictPolicy insertionMode) {
      this.connectionId = connectionId;
      this.database = database;
      this.collection = collection;
      this.insertionMode = insertionMode;

      // Builds a default masking unit whose job source connection and target entry match this
      // destination. As a result, each new target has a masking unit until withMaskingUnit
      // replaces it.
      DataMaskingJob dmJob = new DataMaskingJob();
      dmJob.setSourceConnectionId(connectionId);
      maskingUnit = DataMaskingUnit.create(dmJob, "", "");
      maskingUnit.setTarget(new ConnectionEntry(database, collection, connectionId));
   }

   public UUID getConnectionId() {
      return connectionId;
   }

   /**
    * The setters change only this object's fields. The masking unit keeps the connection, database
    * and collection it was created or given with.
    */
   public void setConnectionId(UUID connectionId) {
      this.connectionId = connectionId;
   }

   public String getDatabase() {
      return database;
   }

   public String getCollection() {
      return collection;
   }

   public ConflictPolicy getInsertionMode() {
      return insertionMode;
   }

   public void setDatabase(String database) {
      this.database = database;
   }

   public void setCollection(String collection) {
      this.collection = collection;
   }

   public void setInsertionMode(ConflictPolicy insertionMode) {
      this.insertionMode = insertionMode;
   }

   public DataMaskingUnit getMaskingUnit() {
      return maskingUnit;
   }

   /**
    * Returns this, so the call can be chained on a freshly built target.
    */
   public ImportTarget withMaskingUnit(DataMaskingUnit maskingUnit) {
      this.maskingUnit = maskingUnit;
      return this;
   }

   protected Map toMap() {
      Map map = new HashMap();
      // connectionUUID and insertionMode are left out when null. database and collection are
      // always written, possibly as null values.
      if(getConnectionId() != null)
         map.put("connectionUUID", getConnectionId().toString());
      map.put("targetDatabase", getDatabase());
      map.put("targetCollection", getCollection());
      if (getInsertionMode() != null)
         map.put("insertionMode", getInsertionMode().name());
      // This line requires a non-null masking unit.
      map.put("dmUnit", maskingUnit.toMap());
      return map;
   }
}
