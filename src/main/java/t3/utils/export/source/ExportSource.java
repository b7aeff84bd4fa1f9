/*
 * Lists the places an export can start from, each with a button title, a description and the app
 * feature that gates it. NewSourcePage turns each constant into one radio option.
 */
package t3.utils.export.source;

import app.utils.AppFeature;

public enum ExportSource {
   CONNECTION_TREE_ITEM("Connection tree item", "Export items from the connection tree.", AppFeature.EXPORT_CONNECTION_TREE_ITEM),
   FIND_QUERY("Find query", "Export the results of a find query.", AppFeature.EXPORT_FIND_QUERY),
   AGGREGATE_QUERY("Aggregation query", "Export the results of an aggregation query.", AppFeature.EXPORT_AGGREGATION_QUERY);

   private final String descriptionTitle;
   private final String descriptionExtra;
   private final AppFeature appFeature;

   private ExportSource(String descriptionTitle, String descriptionExtra, AppFeature appFeature) {
      this.descriptionTitle = descriptionTitle;
      this.descriptionExtra = descriptionExtra;
      this.appFeature = appFeature;
   }

   public String getDescriptionTitle() {
      return this.descriptionTitle;
   }

   public String getDescriptionExtra() {
      return this.descriptionExtra;
   }

   /**
    * All three constants supply a feature, but NewSourcePage still treats a null feature as
    * available.
    */
   public AppFeature getAppFeature() {
      return this.appFeature;
   }
}
