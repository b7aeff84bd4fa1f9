package app.utils.export.jsonimport;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.export.NamedExportItem;
import t3.utils.export.importunit.BsonImportUnit;

/**
 * Target summary for the BSON (mongorestore) import tabs. With no target connection the title is
 * empty and the tooltip prompts for a selection.
 */
class RestoreTargetInfo implements NamedExportItem
{
   final AbstractImportTab owner;

   RestoreTargetInfo(AbstractImportTab owner)
   {
      this.owner = owner;
   }

   @Override
   public String getTitle()
   {
      // Checked first, so nothing below runs without a connection.
      if(owner.connection == null) {
         return "";
      }

      // Only the first source item is described.
      BsonImportUnit unit = owner.getFirstSourceItem();
      // With no source items, the title is empty too.
      if(unit == null) {
         return "";
      }
      return unit.describe();
   }

   @Override
   public String getSubtitle()
   {
      if(owner.connection != null) {
         return owner.connection.getInfo().getName();
      }
      // With no connection the subtitle is null, not empty as the title is.
      return null;
   }

   @Override
   public String getTooltip()
   {
      if(owner.connection == null) {
         return "Select target connection";
      }
      // Once a connection is set there is no tooltip.
      return null;
   }

   /**
    * Returns true only when the read-only lock feature is present and the target is read-only.
    */
   @Override
   public boolean isEditable()
   {
      if(owner.connection != null) {
         return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && owner.connection.getInfo().isReadOnly();
      }
      return false;
   }
}
