/*
 * Reports the outcome of a JSON validation to operationLog under "Validate JSON": a count on
 * success, an error on cancel or failure. Each callback returns without reporting unless
 * operationLog reports cancelSignal's operation as active.
 */
package t3.utils.importexport;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.StatusSink;

class JsonValidationListener implements ValidationCallback
{
    final StatusSink operationLog;
    final DocsViewEvent cancelSignal;
    final ImportExportService numberFormatter;

    JsonValidationListener(ImportExportService numberFormatter, StatusSink operationLog, DocsViewEvent cancelSignal) {
        this.numberFormatter = numberFormatter;
        this.operationLog = operationLog;
        this.cancelSignal = cancelSignal;
    }

    @Override
    public void onResult(DocumentCounter counter) {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        // A counter of 42, for example, yields "42 documents validated"; the count does not go
        // through numberFormatter.
        String message = counter.getCount() + " documents validated";
        this.operationLog.complete("Validate JSON", message);
    }

    @Override
    public void onCancelled() {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        this.operationLog.reportError("Validate JSON", new Exception("Validation cancelled"));
    }

    @Override
    public void onFailure(Throwable throwable) {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        this.operationLog.reportError("Validate JSON", throwable);
    }

}
