/*
 * Supplies target text for a collection import tab's selector from the owner's connection,
 * database and collection fields. Until all three are set, the name and subtitle getters return
 * null and the tooltip asks for a target. The title is rebuilt from a fresh import job on every
 * call.
 */
package app.utils.export.jsonimport;

import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.export.NamedExportItem;
import t3.utils.export.importunit.ImportUnit;

class CollectionTargetInfo implements NamedExportItem
{
   final CollectionImportTab owner;

   CollectionTargetInfo(CollectionImportTab owner)
   {
      this.owner = owner;
   }

   @Override
   public String getTitle()
   {
      ImportUnit job = owner.buildImportJob();
      return job.describe();
   }

   @Override
   public String getSubtitle()
   {
      // Returns null unless the connection, database and collection are all set; otherwise the
      // connection's display name.
      if(isTargetMissing()) {
         return null;
      }
      return owner.targetConnection.getInfo().getName();
   }

   @Override
   public String getPrimaryName()
   {
      if(isTargetMissing()) {
         return null;
      }
      return owner.targetDatabase;
   }

   @Override
   public String getSecondaryName()
   {
      if(isTargetMissing()) {
         return null;
      }
      return owner.targetCollection;
   }

   @Override
   public String getPrimaryDescription()
   {
      return formatPrimary(owner.targetConnection);
   }

   @Override
   public String getSecondaryDescription()
   {
      return formatSecondary(owner.targetConnection);
   }

   @Override
   public String getTooltip()
   {
      if(isTargetMissing()) {
         return "Select target collection";
      }
      return null;
   }

   /**
    * False without a complete target. Otherwise true only when the READ_ONLY_LOCK feature is
    * present and the target connection is read-only.
    */
   @Override
   public boolean isEditable()
   {
      if(isTargetMissing()) {
         return false;
      }
      return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && owner.targetConnection.getInfo().isReadOnly();
   }

   private boolean isTargetMissing()
   {
      return owner.targetConnection == null ||
         owner.targetDatabase == null ||
         owner.targetCollection == null;
   }
}
