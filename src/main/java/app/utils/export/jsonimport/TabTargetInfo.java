/*
 * Supplies target text for a JSON import tab's selector. Every getter first checks whether a
 * target connection is set. The title describes the first source entry, and the subtitle, tooltip
 * and editable flag come from the connection.
 */
package app.utils.export.jsonimport;

import java.util.List;

import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.export.NamedExportItem;
import t3.utils.export.importunit.ImportUnit;

class TabTargetInfo implements NamedExportItem
{
   final JsonImportTab owner;

   TabTargetInfo(JsonImportTab owner)
   {
      this.owner = owner;
   }

   /**
    * Empty when there is no target or there are no source entries; otherwise the first entry, cast
    * to ImportUnit, describes itself.
    */
   @Override
   public String getTitle()
   {
      if(owner.targetConnection == null) {
         return "";
      }

      List list = owner.getSourceEntries();
      if(list.isEmpty()) {
         return "";
      }

      ImportUnit entry = (ImportUnit)list.get(0);
      return entry.describe();
   }

   @Override
   public String getSubtitle()
   {
      if(owner.targetConnection != null) {
         return owner.targetConnection.getInfo().getName();
      }
      return null;
   }

   @Override
   public String getTooltip()
   {
      if(owner.targetConnection == null) {
         return "Select target connection";
      }
      return null;
   }

   /**
    * False without a target; otherwise true only when the READ_ONLY_LOCK feature is present and
    * the connection is read-only.
    */
   @Override
   public boolean isEditable()
   {
      if(owner.targetConnection != null) {
         return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && owner.targetConnection.getInfo().isReadOnly();
      }
      return false;
   }
}
