/*
 * Receives the outcome of a transfer that fills a CollectingSink and updates the panel's JSON
 * preview. Each callback hands its work to the display thread and hides the progress indicator. It
 * then shows the converted pages, clears the preview, or shows the error message.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.widgets.SwtUtils;

class SearchResultListener implements t3.utils.transfer.ImportCallback {

    final t3.utils.export.sink.CollectingSink fieldSource;
    final MaskingTabPanel panel;
    SearchResultListener(MaskingTabPanel panel, t3.utils.export.sink.CollectingSink fieldSource) {
        this.panel = panel;
        this.fieldSource = fieldSource;
    }

    @Override
    public void onComplete(t3.utils.transfer.TransferStats event) {
        SwtUtils.asyncExecOnDisplay(() -> {
            var converter = new t3.utils.uuid.BsonUtils();
            // An ObjectId is ensured on each document before conversion, and every converted text
            // becomes one preview page.
            List<app.utils.document.DocumentField2> documents = fieldSource.getDocuments();
            documents.forEach(app.task2.DataMaskingUtils::ensureObjectId);
            List<String> list = documents.stream().map(d -> converter.getDefaultConverter().convert(d).text).collect(
                    Collectors.toList());
            // This check runs after conversion, so a disposed preview still costs the conversion
            // work but is never touched.
            if (SwtUtils.isWidgetDisposedOrNull(panel.jsonPreview)) return;
            panel.jsonPreview.setProgressVisible(false);
            panel.jsonPreview.setPages(list);
        });
    }

    @Override
    public void onCancel(t3.utils.transfer.TransferStats event) {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (SwtUtils.isWidgetDisposedOrNull(panel.jsonPreview)) return;
            panel.jsonPreview.setProgressVisible(false);
            panel.jsonPreview.clear();
        })
                ;
    }

    @Override
    public void onException(t3.utils.transfer.TransferStats event, Throwable t) {

        SwtUtils.asyncExecOnDisplay(() -> {
            if (SwtUtils.isWidgetDisposedOrNull(panel.jsonPreview)) return;
            panel.jsonPreview.setProgressVisible(false);
            // Only the throwable's message is shown.
            panel.jsonPreview.setErrorMessage(t.getMessage());
        });
    }
}
