/*
 * Opens an exporter session, creates indexes through it from the given item list, and then closes
 * the session.
 */
package app.eldanex.gui;

import java.util.List;

import t3.utils.task.AbstractDbTask;
import t3.utils.export.sink.DocumentExporterToCollection;

class ScriptTask extends AbstractDbTask {
   final DocumentExporterToCollection session;
   final List items;
   final AppWindow owner;

   ScriptTask(AppWindow owner, DocumentExporterToCollection session, List items) {
      this.owner = owner;
      this.session = session;
      this.items = items;
   }

   @Override
   public void doExecute() {
      try {
         session.open();
         session.createIndexes(items);
      } finally {
         session.close();
      }
   }
}
