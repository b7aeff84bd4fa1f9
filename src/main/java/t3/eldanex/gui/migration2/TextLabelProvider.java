/*
 * Shows each import target's target collection name in its column, turning null into an empty
 * string; other label behaviour comes from ForegroundLabelProvider.
 */
package t3.eldanex.gui.migration2;

import com.google.common.base.Strings;

import app.utils.mongoimport.ImportConfig;

class TextLabelProvider extends ForegroundLabelProvider {
   final MigrationFromSqlTab context;
   final MigrationMainTab owner;

   TextLabelProvider( MigrationMainTab owner, MigrationFromSqlTab context ) {
      super(owner);
      this.owner = owner;
      this.context = context;
   }

   @Override
   public String getText( Object element ) {
      ImportConfig importTarget = (ImportConfig)element;

      return Strings.nullToEmpty(importTarget.getTargetCollection());
   }
}
