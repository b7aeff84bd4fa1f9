/*
 * Replaces the tab's current mapping with a freshly built default one when the button is pressed,
 * after the user confirms that edits will be lost. The new NodeTree is filled from the schema
 * cache, then pushed into the source provider and both views before a full refresh. Without a
 * schema cache, only an error asking for a database connection is shown.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.Messages;
import app.veltavio.SqlException;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.NodeTreeBuilder;

class CreateDefaultMappingListener extends SelectionAdapter {
   final MigrationTab dialog;
   final ContentAssistHelper nameField;

   CreateDefaultMappingListener( MigrationTab dialog, ContentAssistHelper text ) {
      this.dialog = dialog;
      this.nameField = text;
   }

   @Override
   public void widgetSelected( SelectionEvent e ) {
      if (dialog.migrationContext.getSchemaCache() != null) {
         // The return value is the index of the chosen button. Yes comes first in the array, so 0
         // means continue and any other value, such as No, aborts.
         int value = MessageDialogs.showRememberedMessage(
            dialog.getShell(),
            "Create New Default Mapping",
            "Creating a new default mapping will not preserve any changes to the current schema or dataset views.\n\n" +
               "Would you like to continue?",
            3,
            "MigrationToSQL_create_new_mapping_warning",
            new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
            0,
            1);

         if (value != 0) {
            return;
         }

         // The root dataset is a custom query whose text is taken from the name field.
         NodeTree tree = new NodeTree(new CustomQueryDataset("custom_query", nameField.getText()));

         try {
            // The tree is built before any tab state is touched, so a SqlException leaves the
            // existing configuration, views and banner as they were.
            NodeTreeBuilder builder = new NodeTreeBuilder(dialog.migrationContext.getSchemaCache());
            builder.populateRoot(tree);
         } catch (SqlException exception) {
            MessageDialogs.showError(dialog.getShell(), "Error while creating default mapping", exception);
            return;
         }

         // We made a valid mapping, so the contents are no longer out of date
         dialog.outOfDateBanner.dismiss(Messages.RESULTS_OUT_OF_DATE);
         dialog.outOfDateBanner.setVisible(false);
         dialog.applyItem.setEnabled(false);

         // The new tree must be stored before the views and provider below are handed
         // dialog.configuration.
         dialog.configuration = tree;

         dialog.sourceProvider.setImportConfiguration(dialog.configuration);
         dialog.schemaView.setProgressReporter(dialog.migrationContext::validateJob);
         dialog.schemaView.setInput(dialog.configuration);
         dialog.datasetView.setProgressReporter(dialog.migrationContext::validateJob);
         dialog.datasetView.setNodeTree(dialog.configuration);

         dialog.refreshAll();
      } else {
         MessageDialogs.showError(dialog.getShell(), "Error while creating default mapping", "Please connect to a SQL Database and try again.");
      }
   }
}
