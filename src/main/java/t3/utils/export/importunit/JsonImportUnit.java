/*
 * Describes importing JSON content from an ExportUnit source into the inherited ImportTarget, with
 * a flag choosing whether the JSON is validated. toMap writes type "JSONImportUnit" and version
 * "1.0.0", nests the source under "source" and merges the target keys at the top level. fromMap
 * reads that layout back and rejects any other version with ConfigurationException. describe shows
 * only the database and collection, with no connection lookup.
 */
package t3.utils.export.importunit;

import java.util.Map;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.task2.ConfigurationException;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.utils.export.ConflictPolicy;
import app.utils.export.ExportUnit;

public class JsonImportUnit extends ImportUnit {
   private static final String VERSION = "1.0.0";
   private boolean validateJson;
   private ExportUnit source;

   /**
    * No argument is checked, and toMap and describe dereference both source and target.
    */
   public JsonImportUnit(boolean validateJson, ImportTarget importTarget, ExportUnit exportUnit) {
      this.source = exportUnit;
      this.validateJson = validateJson;
      this.target = importTarget;
   }

   public boolean isValidateJson() {
      return validateJson;
   }

   public void setValidateJson(boolean validateJson) {
      this.validateJson = validateJson;
   }

   @Override
   public Map toMap() {
      Map<String, Object> result = super.toMap();
      result.put("version", VERSION);
      result.put("type", "JSONImportUnit");
      result.put("source", getSource().toMap());
      result.put("validateJson", validateJson);
      result.putAll(target.toMap());
      return result;
   }

   public static JsonImportUnit fromMap(Map in) {
      String version = (String) in.get("version");
      if (version.equals("1.0.0")) {
         UUID uuid = null;
         // An absent connectionUUID leaves the id null.
         if (in.containsKey("connectionUUID"))
            uuid = UUID.fromString((String) in.get("connectionUUID"));
         String targetDatabase = (String) in.get("targetDatabase");
         String targetCollection = (String) in.get("targetCollection");
         // validateJson and insertionMode must both be present: unboxing a null Boolean and
         // ConflictPolicy.valueOf(null) each throw.
         boolean validateJson = (boolean) in.get("validateJson");
         ConflictPolicy insertionMode = ConflictPolicy.valueOf((String) in.get("insertionMode"));
         ExportUnit source = ExportUnit.parseUnit((Map) in.get("source"));
         // A source map that ExportUnit.parseUnit cannot turn into a unit stops the load here, so
         // no unit is built without a source.
         if (source == null)
            throw new ConfigurationException("JSONImportUnit: null source");
         ImportTarget target = new ImportTarget(
            uuid,
            targetDatabase,
            targetCollection,
            insertionMode
         );
         // A dmUnit that fails to load is logged, and the default masking unit from the
         // ImportTarget constructor stays in place.
         try {
            target.withMaskingUnit(DataMaskingUnit.fromMap(new DataMaskingJob(), (Map) in.get("dmUnit")));
         } catch (Exception e) {
            Logger.error(e);
         }
         return new JsonImportUnit(validateJson, target, source);
      } else {
         throw new ConfigurationException("JSONImportUnit: invalid file version: " + version);
      }
   }

   @Override
   public String describe() {
      return "Source: " + getSource().toString() + "\n" +
         "Target: " + target.getDatabase() + "." + target.getCollection();
   }

   public ExportUnit getSource() {
      return source;
   }

   public void setSource(ExportUnit source) {
      this.source = source;
   }
}
