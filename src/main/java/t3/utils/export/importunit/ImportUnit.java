/*
 * Base for saved import configurations: it holds the shared ImportTarget and turns maps back into
 * the matching subclass.
 */
package t3.utils.export.importunit;

import java.util.HashMap;
import java.util.Map;

public abstract class ImportUnit {

   protected ImportTarget target;

   public ImportTarget getTarget() {
      return target;
   }

   public void setTarget(ImportTarget target) {
      this.target = target;
   }

   /**
    * Returns a fresh mutable map that subclasses fill with their own keys.
    */
   public Map toMap() {
      return new HashMap();
   }

   public abstract String describe();

   /**
    * An explicit type wins. With null, the map's "type" entry is used, and a missing or unknown
    * type throws IllegalStateException.
    */
   public static ImportUnit create(String type, Map in) {
      if (type == null) {
         type = (String) in.get("type");
         if (type == null)
            throw new IllegalStateException();
      }

      ImportUnit unit = null;
      if(type.equals("BSONImportUnit")) {
         unit = BsonImportUnit.fromMap(in);
      } else if(type.equals("CSVImportUnit")) {
         unit = CsvImportUnit.fromMap(in);
      } else if(type.equals("CollectionImportUnit")) {
         unit = CollectionImportUnit.fromMap(in);
      } else if(type.equals("JSONImportUnit")) {
         unit = JsonImportUnit.fromMap(in);
      } else if(type.equals("SqlImportUnit")) {
         unit = SqlImportUnit.fromMap(in);
      } else {
         throw new IllegalStateException(type);
      }
      return unit;

   }

   /**
    * Copies by saving to a map and rebuilding from it. This relies on each subclass's toMap
    * writing "type" and every key its fromMap reads.
    */
   public ImportUnit copy() {
      return create(null, toMap());
   }
}
