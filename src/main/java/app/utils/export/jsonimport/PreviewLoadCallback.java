/*
 * Receives the outcome of a preview parse for the CSV tab and updates its outputPreview on the
 * display thread. Completion turns the sink's collected documents into text pages, cancellation
 * clears the preview and an exception shows its message. Each case first hides the progress
 * indicator.
 */
package app.utils.export.jsonimport;

import java.util.List;
import java.util.stream.Collectors;

import app.task2.DataMaskingUtils;
import app.utils.document.DocumentField2;
import t3.utils.uuid.BsonUtils;
import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;
import t3.utils.export.sink.CollectingSink;
import t3.utils.widgets.SwtUtils;

// Callback used to render the BSON preview after parsing completes
class PreviewLoadCallback implements ImportCallback {
	final CollectingSink loader;
	final CsvImportTab dialog;
	
	PreviewLoadCallback(CsvImportTab dialog, CollectingSink loader) {
		this.dialog = dialog;
		this.loader = loader;
	}
	
	@Override
	public void onComplete(TransferStats transferMetrics) {
		CollectingSink sink = loader;
		SwtUtils.asyncExecOnDisplay(() -> {
			BsonUtils mongoConfig = new BsonUtils();
			List<DocumentField2> documents = sink.getDocuments();
			// Every collected document goes through ensureObjectId before it is converted, so the
			// preview text is produced from the documents after that step.
			documents.forEach(DataMaskingUtils::ensureObjectId);
			List previewDocuments = documents
					.stream()
					.map(d -> mongoConfig.getDefaultConverter().convert(d).text)
					.collect(Collectors.toList());
			// The conversion has already run at this point, but nothing is written if the preview
			// widget was disposed or never created.
			if (SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
				return;
			}
			dialog.outputPreview.setProgressVisible(false);
			dialog.outputPreview.setPages(previewDocuments);
		});
	} 
	
	@Override
	public void onCancel(TransferStats transferMetrics) {
		SwtUtils.asyncExecOnDisplay(() -> {
			if (SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
				return;
			}
			dialog.outputPreview.setProgressVisible(false);
			dialog.outputPreview.clear();
		});
	}
	
	@Override
	public void onException(TransferStats transferMetrics, Throwable cause) {
		SwtUtils.asyncExecOnDisplay(() -> {
			if (SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
				return;
			}
			dialog.outputPreview.setProgressVisible(false);
			dialog.outputPreview.setErrorMessage(cause.getMessage());
		});
	}
	
}
