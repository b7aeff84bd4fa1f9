/*
 * Forwards comparison progress callbacks to the results panel by queuing runnables on the display
 * thread with asyncExec. onStart fills in the server, collection, filter and field labels for both
 * sides, and onTotals shows the document counts. onMessage and onProgress update the status line
 * and the progress bar. Each queued runnable checks for disposal itself, since the panel can close
 * between queuing and running. lastMessage is only read and written inside those runnables, so
 * onProgress can add counts to the latest message.
 */
package t3.compare.ui;

import java.text.NumberFormat;
import java.time.Instant;

import app.diff.ProgressListener;
import app.compare.SyncStatus;
import app.utils.connman.Connection3;

/**
 * Shows the progress of a comparison in the panel, updating the GUI on the display thread
 */
class ProgressReporter implements ProgressListener {
    final ComparisonResultsTab panel;
    private String lastMessage;
    /**
     * Grouping formats counts with the locale's thousands separator; for example, 1234567 becomes
     * "1,234,567" in an English locale.
     */
    private final NumberFormat numberFormat;

    ProgressReporter(ComparisonResultsTab panel) {
        this.panel = panel;
        lastMessage = "";
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setGroupingUsed(true);
    }

    @Override
    public void onStart() {
        panel.getDisplay().asyncExec(() -> {
            if (!panel.isDisposed()) {
                panel.statusLabel.setText("Comparing collections");
                panel.sourceServerLabel.setText(panel.sourceConnection.getInfo().toShortString());
                var db = panel.configData.getSourceConfig().getDatabaseName();
                var coll = panel.configData.getSourceConfig().getCollectionName();
                panel.sourceCollectionField.setStyledText(Connection3.getStyledNameLabel(panel.sourceConnection, db).append(".").append(
                    Connection3.getStyledFieldLabel(panel.sourceConnection, db, coll)));
                // Newlines and carriage returns are removed and tabs become spaces, so a
                // multi-line filter query fits on one label line.
                panel.sourceFilterLabel.setText(panel.configData.getSourceConfig().getFilterQuery().replace("\n", "").replace("\r",
                    "").replace("\t", " "));

                panel.targetServerLabel.setText(panel.targetConnection.getInfo().toShortString());
                db = panel.configData.getTargetConfig().getDatabaseName();
                coll = panel.configData.getTargetConfig().getCollectionName();
                panel.targetCollectionField.setStyledText(Connection3.getStyledNameLabel(panel.targetConnection, db).append(".").append(
                    Connection3.getStyledFieldLabel(panel.targetConnection, db, coll)));
                panel.targetFilterLabel.setText(panel.configData.getTargetConfig().getFilterQuery().replace("\n", "").replace("\r",
                    "").replace("\t", " "));
                panel.matchFieldsLabel.setText(panel.configData.describeMatchFields());
                panel.compareFieldsLabel.setText(panel.configData.describeComparisonFields());
            }
        });
    }

    @Override
    public void onProgress(long completed, long estimatedTotal) {
        // This early check avoids queuing work for a panel that is already disposed. The runnable
        // checks again because disposal can happen in between.
        if (panel.isDisposed()) {
            return;
        }
        // The completed fraction is scaled by 5120 before the cast; for example, 50 of 200 gives
        // 0.25 × 5120 = 1280. With an estimated total of zero, the double division gives NaN or
        // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int permill = (int) ((double) completed / estimatedTotal * 5120.0);
        panel.getDisplay().asyncExec(() -> {
            if (panel.isDisposed() || panel.statusLabel.isDisposed()) {
                return;
            }
            panel.progressBar.setSelection(permill);
            panel.statusLabel.setText(lastMessage + "  (" + completed + " / " + estimatedTotal + ")");
        });
    }

    @Override
    public void onResult(SyncStatus status, boolean isStale) {
        status.setEndTime(Instant.now());
        status.setRunning(isStale);
    }

    @Override
    public void onMessage(String message) {
        if (panel.isDisposed()) {
            return;
        }
        panel.getDisplay().asyncExec(() -> {
            if (panel.statusLabel.isDisposed()) {
                return;
            }
            panel.statusLabel.setText(message);
            lastMessage = message;
        });
    }

    @Override
    public void onTotals(long sourceQtty, long targetQtty) {

        panel.getDisplay().asyncExec(() -> {
            if (panel.comparingSourceLabel.isDisposed()) {
                return;
            }
            panel.comparingSourceLabel.setText(numberFormat.format(sourceQtty) + " source documents to analyze");
            panel.comparingTargetLabel.setText(numberFormat.format(targetQtty) + " target documents to analyze");

        });
    }
}
