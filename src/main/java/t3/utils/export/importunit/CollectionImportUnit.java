/*
 * Describes an import that copies from one existing collection, named by a CollectionReference,
 * into the inherited ImportTarget. toMap and fromMap save and restore it as type
 * "CollectionImportUnit", version "1.0.0". The source is nested under "source" and the target's
 * keys are merged at the top level. describe looks up both connection display names through
 * ConnectionManager2 each time it is called.
 */
package t3.utils.export.importunit;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.export.ConflictPolicy;

public class CollectionImportUnit extends ImportUnit {
   private static final String VERSION = "1.0.0";

   private CollectionReference source;


   /**
    * Takes both parts as given without null checks, and toMap and describe dereference both of
    * them.
    */
   public CollectionImportUnit(ImportTarget target, CollectionReference source) {
      this.source = source;
      this.target = target;
   }

   @Override
   public Map toMap() {
      Map<String, Object> result = super.toMap();
      result.put("version", VERSION);
      result.put("type", "CollectionImportUnit");
      result.put("source", getSource().toMap());
      result.putAll(target.toMap());
      return result;
   }

   public static CollectionImportUnit fromMap(Map in) {
      String version = (String) in.get("version");
      if (version.equals("1.0.0")) {
         UUID connectionId = null;
         // connectionUUID is optional and leaves a null id when absent. insertionMode must be
         // present, because ConflictPolicy.valueOf rejects null.
         if (in.containsKey("connectionUUID"))
            connectionId = UUID.fromString((String) in.get("connectionUUID"));
         String targetDatabase = (String) in.get("targetDatabase");
         String targetCollection = (String) in.get("targetCollection");
         ConflictPolicy insertionMode = ConflictPolicy.valueOf((String) in.get("insertionMode"));
         CollectionReference source = CollectionReference.fromMap((Map) in.get("source"));
         ImportTarget target = new ImportTarget(
            connectionId,
            targetDatabase,
            targetCollection,
            insertionMode
         );
         // A dmUnit that cannot be rebuilt is logged and skipped, which leaves the default masking
         // unit created by the ImportTarget constructor.
         try {
            target.withMaskingUnit(DataMaskingUnit.fromMap(new DataMaskingJob(), (Map) in.get("dmUnit")));
         } catch (Exception e) {
            Logger.error(e);
         }

         return new CollectionImportUnit(target, source);
      } else {
         // Any version other than "1.0.0" is rejected.
         throw new UnsupportedOperationException();
      }
   }

   @Override
   public String describe() {
      Connection4 conn = ConnectionManager2.getInstance().findConnection2(target.getConnectionId());
      return "Source: " + getSource().toString() + "\n" +
         "Target: " + target.getDatabase() + "." + target.getCollection() + "@" + (conn == null ? "<Connection not found>" : conn.getDisplayName());
   }

   public CollectionReference getSource() {
      return source;
   }

   public void setSource(CollectionReference source) {
      this.source = source;
   }
}
