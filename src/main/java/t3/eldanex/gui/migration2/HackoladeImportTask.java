/*
 * Loads import units from a JSON model file in three progress-reported steps: read the file as
 * text, parse it into ImportTarget objects against the tab's SQL connection, and validate each
 * target's tree. Cancelling from the progress dialog sets a flag that is checked between steps and
 * raises InterruptedException. An exception in any step is logged to the dialog and yields an
 * empty list. Failed validation only logs a message and keeps the dialog open, and the parsed
 * targets are still returned.
 */
package t3.eldanex.gui.migration2;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import app.utils.connman.ProgressDialog;
import app.utils.mongoimport.ImportTarget;
import app.utils.mongoimport.InvalidInputException;
import app.utils.mongoimport.JsonDatasetLoader;

class HackoladeImportTask implements Callable {
   final MigrationFromSqlTab context;

   final ProgressDialog progress;
   final File file;

   /**
    * Set by the progress dialog's cancel listener and read only by checkCancelled.
    */
   private boolean cancelled;

   HackoladeImportTask( MigrationFromSqlTab context, ProgressDialog progress, File file ) {
      this.context = context;
      this.progress = progress;
      this.file = file;
      this.cancelled = false;
   }

   private String readFileContent() throws IOException {
      progress.showMessage("Reading from the Hackolade file");
      // The cancel listener is registered here, in the first step, so a cancel during any later
      // step is also seen.
      progress.addCancelListener(() -> cancelled = true);

      // Decoded as UTF-8, so the same file reads the same on machines with other default
      // charsets.
      String content = FileUtils.readFileToString(file, Charset.forName("UTF-8"));
      progress.completeStep();

      return content;
   }

   private List parseContent( String content ) throws InvalidInputException {
      progress.reportAndShow("Processing the Hackolade file content");
      List<ImportTarget> createdUnits = JsonDatasetLoader.parseCollections(content, context.sqlConnection);
      progress.completeStep();

      return createdUnits;
   }

   private void validateUnits( List<ImportTarget> importTargets ) throws InterruptedException {
      progress.reportAndShow("Validating created import units");

      // An empty target list counts as valid, and the stream stops at the first tree that has
      // issues.
      if (importTargets.stream().map(t -> t.getTree()).allMatch(tree -> !context.validateJob(tree).hasIssues())) {
         progress.completeStep();
      } else {
         checkCancelled();

         progress.logError(new Exception(
            "Studio 3T could not resolve some Data Mappings for the imported file. " +
               "From the Overview tab, please find any affected unit and click on the Mappings button to manually remap the Dataset."));
         // Stops the progress dialog from closing when done, so the logged message can be read.
         progress.setCloseOnDone(false);
      }
   }


   public List runImport() throws Exception {
      String rawJson;
      try {
         rawJson = readFileContent();
      } catch (Exception e) {
         return fail(e);
      }

      checkCancelled();
      List<ImportTarget> importTargets;
      try {
         importTargets = parseContent(rawJson);
      } catch (Exception e) {
         return fail(e);
      }

      checkCancelled();
      try {
         validateUnits(importTargets);
      } catch (Exception e) {
         return fail(e);
      }

      checkCancelled();

      progress.finish();

      return importTargets;
   }

   private void checkCancelled() throws InterruptedException {
      if (cancelled) {
         throw new InterruptedException();
      }
   }

   private List fail( Exception e ) throws InterruptedException {
      // A cancelled task throws InterruptedException instead of logging, so a cancel is not
      // reported as an error.
      checkCancelled();
      progress.logError(e);
      return Collections.emptyList();
   }

   @Override
   public Object call() throws Exception {
      return runImport();
   }
}
