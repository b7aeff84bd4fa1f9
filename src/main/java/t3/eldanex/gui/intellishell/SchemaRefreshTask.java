/*
 * Task that looks up one collection's schema document and, on the display thread, hands it to the
 * panel's query model. It then refreshes the query, projection and sort groups and saves the panel
 * state. A generation number copied from panel.refreshCount at construction lets a stale task
 * stop, both before the lookup and again inside the display callback.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.widgets.Display;

import app.utils.document.DocumentField2;
import app.utils.schema.FieldIndex;

class SchemaRefreshTask implements Runnable {

   private int generation;

   final String collectionName;
   final VisualQueryBuilderPanel panel;
   final Display display;

   SchemaRefreshTask(final VisualQueryBuilderPanel panel, final String collectionName, final Display display) {
      this.panel = panel;
      this.collectionName = collectionName;
      this.display = display;
      generation = this.panel.refreshCount;
   }

   public void run() {
      if(generation != this.panel.refreshCount) {
         return;
      }

      // Nothing is done when no schema scanner is set.
      if (this.panel.schemaScanner.get() == null) {
         return;
      }

      ((FieldIndex)this.panel.schemaScanner.get()).setReady(false);
      final DocumentField2 document = ((FieldIndex)this.panel.schemaScanner.get()).findDocument(this.panel.databaseName,
         this.collectionName);

      // A missing or empty document leaves the model untouched.
      if (document == null || document.isEmpty()) {
         return;
      }

      if (!this.display.isDisposed()) {
         this.display.asyncExec(() -> {
            // Checked again because refreshCount can move on while the callback waits in the
            // display queue.
            if(generation != this.panel.refreshCount) {
               return;
            }
            // Stops if the query group's widget has been disposed meanwhile.
            if(this.panel.queryModel.getQueryGroup().isDisposed()) {
               return;
            }
            this.panel.queryModel.setFieldInfo(document);
            this.panel.queryModel.getQueryGroup().refresh();
            this.panel.queryModel.getProjectionGroup().refresh();
            this.panel.queryModel.getSortGroup().refresh();
            panel.saveOwnState();
         });
      }
   }
}
