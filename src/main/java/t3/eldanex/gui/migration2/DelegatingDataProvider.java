/*
 * Lists the column names of a dataset or SQL source by asking the tab's current metadata, and
 * returns an empty list while no metadata is available.
 */
package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.List;

import app.veltavio.SqlSource;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldLister;

class DelegatingDataProvider implements FieldLister {
   final MigrationTab dialog;

   DelegatingDataProvider( MigrationTab dialog ) {
      this.dialog = dialog;
   }

   @Override
   public List listFields( Dataset table ) {
      if (dialog.getMetadata() == null) {
         return Collections.emptyList();
      }
      try {
         return dialog.getMetadata().getColumnNames(table);
      } catch (Exception e) {
         dialog.showReadError(e);
         return Collections.emptyList();
      }
   }

   @Override
   public List listFields( SqlSource table ) {
      if (dialog.getMetadata() == null) {
         return Collections.emptyList();
      }
      return dialog.getMetadata().getColumnNames(table);
   }
}
