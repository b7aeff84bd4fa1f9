/*
 * Turns transfer callbacks into status updates on operationLog for an import, export or copy,
 * titled with kind's display word. Every callback is ignored unless operationLog reports
 * cancelSignal's operation as active. Progress messages are shown with prefix prepended, and
 * completion can add a summary line.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.StatusSink;
import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;

class OperationListener implements ImportCallback {
    final StatusSink operationLog;
    final DocsViewEvent cancelSignal;
    final TransferKind kind;
    final boolean reportDetails;
    final String prefix;
    final ImportExportService numberFormatter;

    OperationListener(ImportExportService numberFormatter, StatusSink operationLog, DocsViewEvent cancelSignal, TransferKind kind, boolean reportDetails, String prefix)
    {
        this.numberFormatter = numberFormatter;
        this.operationLog = operationLog;
        this.cancelSignal = cancelSignal;
        this.kind = kind;
        this.reportDetails = reportDetails;
        this.prefix = prefix;
    }

    @Override
    public void onComplete(TransferStats stats)
    {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        // The status line changes first, e.g. "Export finished", before any message or summary is
        // shown.
        this.operationLog.setStatus(kind.toString() + " finished");

        String suffix = "";

        // With reportDetails off, completion is logged with an empty suffix.
        if (reportDetails) {
            String message = stats.getMessage();
            if (!Strings.isNullOrEmpty(message))
                this.operationLog.showMessage(kind.toString(), message);

            // Skipped documents are subtracted and listed separately, and failed ones are reported
            // as replaced, with grouped number formatting. For an import with written 10, skipped
            // 3 and failed 1, this gives "7 document(s) imported, 3 skipped, 1 replaced."
            int written = stats.getWritten() - stats.getSkipped();
            final StringBuilder sb = new StringBuilder();
            sb.append(numberFormatter.formatGrouped(written)).append(" document(s) ");
            switch (kind) {
                case IMPORT:
                    sb.append("imported");
                    break;
                case EXPORT:
                    sb.append("exported");
                    break;
                case COPY:
                    sb.append("copied");
                    break;
            }
            sb.append(stats.getSkipped() == 0 ? "" : ", " + numberFormatter.formatGrouped(stats.getSkipped()) + " skipped");
            sb.append(stats.getFailed() == 0 ? "" : ", " + numberFormatter.formatGrouped(stats.getFailed()) + " replaced");
            sb.append(".");
            suffix = sb.toString();
        }
        this.operationLog.complete(kind.toString() + " Documents", suffix);
    }

    @Override
    public void onCancel(TransferStats stats)
    {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        // A cancel is reported as an error, e.g. "Import cancelled" under "Import Documents".
        this.operationLog.reportError(kind.toString() + " Documents", new Exception(kind.toString() + " cancelled"));
    }

    @Override
    public void onException(TransferStats stats, Throwable throwable)
    {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        this.operationLog.reportError(kind.toString() + " Documents", throwable);
    }

    @Override
    public void onMessage(String message)
    {
        if (!this.operationLog.isActiveOperation(cancelSignal)) {
            return;
        }

        this.operationLog.setStatus(prefix + message);
    }

}
