/*
 * Lists the export formats on offer, each with a display title, a longer description and the app
 * feature that gates it. The descriptions are built when the enum is initialised, so MONGODUMP's
 * text calls AppInfo.getName() once and keeps the name it returned.
 */
package t3.utils.export.source;

import app.utils.AppFeature;
import app.utils.AppInfo;

public enum ExportFormat {
   JSON("JSON", "Export to a JSON file.", AppFeature.EXPORT_TO_JSON),
   CSV("CSV", "Export to a CSV file. It is a general and simple human-readable file format used to store tabular data. It does not store any type information.", AppFeature.EXPORT_TO_CSV),
   EXCEL("Excel", "Export to an Excel file.", AppFeature.EXPORT_TO_EXCEL),
   SQL("SQL", "Export to a SQL file that can be imported with common SQL tools - for instance, via a SQL command line shell.", AppFeature.SQL_EXPORT),
   /**
    * This constant passes a null feature, so getAppFeature returns null for it and callers must
    * handle that case.
    */
   MONGODUMP("BSON - mongodump", "Export with mongodump, a binary format that will perform a full export, including indexes and other collection/view metadata. It is\nlossless and supports full restoration of a server, database, collection or view. The export is performed using MongoDB's\n'mongodump' and can be restored by both " + AppInfo.getName() + " and MongoDB's 'mongorestore' command line tool.\nNote: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export).", (AppFeature)null),
   COLLECTION("To another collection", "Export to another collection.", AppFeature.EXPORT_TO_ANOTHER_COLLECTION);

   private final String descriptionTitle;
   private final String descriptionExtra;
   /**
    * Null means that no feature check is attached to the format.
    */
   private final AppFeature appFeature;

   private ExportFormat(String descriptionTitle, String descriptionExtra, AppFeature appFeature) {
      this.descriptionTitle = descriptionTitle;
      this.descriptionExtra = descriptionExtra;
      this.appFeature = appFeature;
   }

   public String getDescriptionTitle() {
      return this.descriptionTitle;
   }

   /**
    * The text may contain embedded newlines, as MONGODUMP's does.
    */
   public String getDescriptionExtra() {
      return this.descriptionExtra;
   }

   public AppFeature getAppFeature() {
      return this.appFeature;
   }
}
