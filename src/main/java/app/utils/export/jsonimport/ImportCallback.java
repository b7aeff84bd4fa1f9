/*
 * Turns the outcome of a sample transfer into preview pages in the JSON import tab. On completion
 * it builds a field spec from the documents collected in the sink and gives the target's masking
 * unit a mapping if it has none. It then adds object ids, renders each document as text and shows
 * the pages. Pages are shown only while the preview widget is alive and the first selected source
 * row still equals this callback's index. On cancel the callback clears the preview, and on an
 * exception it shows the error message; both also hide the progress indicator.
 */
package app.utils.export.jsonimport;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.task2.DataMaskingUtils;
import app.utils.DocumentHelper;
import app.utils.document.DocumentField2;
import t3.utils.uuid.BsonUtils;
import t3.utils.transfer.TransferStats;
import t3.utils.export.sink.CollectingSink;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.widgets.SwtUtils;

class ImportCallback implements t3.utils.transfer.ImportCallback
{
    final CollectingSink source;
    final ImportTarget target;
    /**
     * Source table row this transfer was started for; it is used to drop results that arrive after
     * the selection has changed.
     */
    final Integer index;
    final JsonImportTab dialog;

    ImportCallback(JsonImportTab dialog, CollectingSink source,
        ImportTarget target, Integer index)
    {
        this.dialog = dialog;
        this.source = source;
        this.target = target;
        this.index = index;
    }

    @Override
    public void onComplete(TransferStats e)
    {
        final CollectingSink sink = source;
        final ImportTarget target2 = target;
        final Integer index2 = index;

        // All widget access and the spec and text building run inside the task passed to
        // asyncExecOnDisplay.
        SwtUtils.asyncExecOnDisplay(() -> {
            final BsonUtils bsonUtils = new BsonUtils();

            final List<DocumentField2> docs = sink.getDocuments();

            // Build the field specification from the collected documents
            final FieldSpec spec = DocumentHelper.createDetailedSpec(
                dialog.defaultCollection, docs, true, true, true);

            final DataMaskingUnit dmUnit2 = target2.getDmUnit();
            // The mapping is seeded only once, so a later preview never replaces a mapping already
            // on the unit.
            if (dmUnit2.getMapping() == null) {
                dmUnit2.setMapping(new ConfigNode(spec));
            }

            // Ids are added after the spec is built from the documents but before the text is
            // rendered, so the sample pages show them.
            docs.forEach(DataMaskingUtils::ensureObjectId);

            final List<String> samples = docs.stream()
                .map(doc -> bsonUtils.getDefaultConverter().convert(doc).text)
                .collect(Collectors.toList());

            // The preview may have been closed in the meantime
            if (SwtUtils.isWidgetDisposedOrNull(dialog.previewViewer)) {
                return;
            }

            // Example: a transfer started for row 2 finishes after the user has selected row 0;
            // get(0) gives 0, not 2, so the pages are dropped and the viewer is left as it is.
            if (!dialog.sourceTable.getSelectedIndices().isEmpty()
                && Objects.equals(dialog.sourceTable.getSelectedIndices().get(0), index2))
            {
                dialog.previewViewer.setProgressVisible(false);
                dialog.previewViewer.setPages(samples);
            }
        });
    }

    @Override
    public void onCancel(TransferStats e)
    {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (SwtUtils.isWidgetDisposedOrNull(dialog.previewViewer)) {
                return;
            }

            dialog.previewViewer.setProgressVisible(false);
            dialog.previewViewer.clear();
        });
    }

    @Override
    public void onException(TransferStats e, Throwable ee)
    {
        SwtUtils.asyncExecOnDisplay(() -> {
            if (SwtUtils.isWidgetDisposedOrNull(dialog.previewViewer)) {
                return;
            }

            dialog.previewViewer.setProgressVisible(false);
            dialog.previewViewer.setErrorMessage(ee.getMessage());
        });
    }
}
