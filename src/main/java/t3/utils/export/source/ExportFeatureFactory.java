/*
 * Builds ExportFeatures presets for different export entry points. Each preset sets only the
 * availability suppliers that apply to it and leaves the others returning false. The suppliers are
 * lambdas, so AppInfo.hasFeature runs each time availability is asked for, not when the preset is
 * built.
 */
package t3.utils.export.source;

import app.utils.AppFeature;
import app.utils.AppInfo;

public class ExportFeatureFactory {
   public static ExportFeatures forQueryResults() {
      ExportFeatures features = new ExportFeatures();
      features.queryAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_FIND_QUERY);
      };
      features.entireCollectionAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_ENTIRE_COLLECTION);
      };
      return features;
   }

   public static ExportFeatures forCollectionOrAggregation() {
      ExportFeatures features = new ExportFeatures();
      features.entireCollectionAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_ENTIRE_COLLECTION);
      };
      // Here the query option is gated by the aggregation feature, while forQueryResults gates it
      // by the find-query feature.
      features.queryAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_AGGREGATION_QUERY);
      };
      return features;
   }

   public static ExportFeatures forCurrentCursor() {
      ExportFeatures features = new ExportFeatures();
      features.currentCursorAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
      };
      return features;
   }

   public static ExportFeatures forCursorAndSelection() {
      ExportFeatures features = new ExportFeatures();
      features.currentCursorAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
      };
      features.selectedDocumentsAvailable = () -> {
         return AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS);
      };
      return features;
   }
}
