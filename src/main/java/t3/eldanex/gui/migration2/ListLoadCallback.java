/*
 * Reports the end of a transfer in the panel's preview pane: completion shows the collected
 * documents, cancel clears the pane, failure shows the error, and each case hides the progress
 * display. Each callback queues its work on the display thread, because SWT widgets may only be
 * touched there.
 */
package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.uuid.BsonUtils;
import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;
import t3.utils.export.sink.CollectingSink;
import t3.utils.widgets.SwtUtils;

/**
 * ImportCallback that updates the preview pane of the panel: on completion it shows
 * the collected documents, on cancel it clears the pane, on failure it shows the error.
 *
 */
class ListLoadCallback implements ImportCallback {
    final CollectingSink source;
    final MigrationTab panel;

    ListLoadCallback(MigrationTab panel, CollectingSink source) {
        this.panel = panel;
        this.source = source;
    }

    @Override
    public void onComplete(TransferStats stats) {
        // The sink is read inside the queued task, so it is read when the task runs rather than
        // when the callback fires. Each document becomes one preview page holding its converted
        // text.
        SwtUtils.asyncExecOnDisplay(() -> {
            final BsonUtils utils = new BsonUtils();
            final List<String> list = source.getDocuments()
                                                .stream()
                                                .map(doc -> utils.getDefaultConverter().convert(doc).text)
                                                .collect(Collectors.toList());

            // The panel may be closed before the queued task runs, so a disposed or null pane is
            // skipped.
            if (!SwtUtils.isWidgetDisposedOrNull(panel.previewPane)) {
                panel.previewPane.setProgressVisible(false);
                panel.previewPane.setPages(list);
            }
        });
    }

    @Override
    public void onCancel(TransferStats stats) {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (!SwtUtils.isWidgetDisposedOrNull(panel.previewPane)) {
                panel.previewPane.setProgressVisible(false);
                panel.previewPane.clear();
            }
        });
    }

    @Override
    public void onException(TransferStats stats, Throwable t) {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (!SwtUtils.isWidgetDisposedOrNull(panel.previewPane)) {
                panel.previewPane.setProgressVisible(false);
                panel.previewPane.setErrorMessage(t.getMessage());
            }
        });
    }
}
