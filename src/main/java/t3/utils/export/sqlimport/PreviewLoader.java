/*
 * Receives the outcome of a preview import that collects documents into a CollectingSink and
 * updates the shared SqlImportTab. On completion it builds a masking mapping from the documents if
 * none exists, then renders one preview page per document. On cancel it clears the preview. On
 * failure it ignores cancellation, merges invalid-field-name problems into the tab's attributeMap
 * or shows the error message, then hides progress and refreshes the column viewer.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import app.task2.DataMaskingUtils;
import app.utils.Predicates2;
import app.utils.DocumentHelper;
import app.utils.document.DocumentField2;
import app.utils.document.InvalidFieldNameException;
import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.uuid.BsonUtils;
import t3.utils.transfer.ImportCallback;
import t3.utils.transfer.TransferStats;
import t3.utils.export.sink.CollectingSink;
import t3.utils.widgets.SwtUtils;

/**
 * A callback that will provide the user with feedback
 */
class PreviewLoader implements ImportCallback {

    private final CollectingSink source;
    private final SqlImportTab dialog;

    PreviewLoader(SqlImportTab dialog, CollectingSink source) {
        this.dialog = dialog;
        this.source = source;
    }

    @Override
    public void onComplete(TransferStats stats) {
        // Cleared first so problems recorded by an earlier failed run do not survive a successful
        // one.
        dialog.attributeMap.clear();
        List<DocumentField2> documents = source.getDocuments();
        DataMaskingUnit maskingUnit = dialog.importUnit.getTarget().getMaskingUnit();
        // A mapping the user already has is kept, and an empty result leaves the mapping unset.
        if (maskingUnit.getMapping() == null && !documents.isEmpty()) {
            FieldSpec f = DocumentHelper
                    .createDetailedSpec("", documents, true, true, true);
            maskingUnit.setMapping(new ConfigNode(f));
        }
        // Widget updates run through runIfNotPending, and the preview may be disposed before the
        // task runs, so it is checked inside.
        SwtUtils.runIfNotPending(dialog, () -> {
            if (!SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
                dialog.outputPreview.setProgressVisible(false);
                // ensureObjectId runs on every document before the text conversion, so the pages
                // show its result. Three documents give three pages.
                documents.forEach(DataMaskingUtils::ensureObjectId);
                dialog.outputPreview.setPages(documents.stream()
                        .map(doc -> new BsonUtils().getDefaultConverter().convert(doc).text)
                        .collect(Collectors.toList()));
            }
            dialog.columnViewer.refresh();
        });
    }

    @Override
    public void onCancel(TransferStats stats) {
        if (!SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
            dialog.outputPreview.setProgressVisible(false);
            dialog.outputPreview.clear();
        }
        dialog.attributeMap.clear();
    }

    @Override
    public void onException(TransferStats stats, Throwable e) {
        // One wrapper layer is stripped so the error message shown is that of the underlying
        // cause.
        if (e instanceof CompletionException || e instanceof ExecutionException) {
            e = e.getCause();
        }
        // This early return also skips the progress reset and column viewer refresh at the end.
        if (Predicates2.findCause(e, CancellationException.class) != null
                || Predicates2.findCause(e, InterruptedException.class) != null) {
            // cancellation is not an error
            return;
        }
        // In this case no preview error message is set. The problem map is merged, so earlier
        // entries under other keys remain.
        if (Predicates2.findCause(e, InvalidFieldNameException.class) != null) {
            // record the invalid field names
            InvalidFieldNameException ex = (InvalidFieldNameException) Predicates2.findCause(e, InvalidFieldNameException.class);
            dialog.attributeMap.putAll(ex.getProblems());
        } else {
            // Copied into a new local because e is reassigned above, and the lambda below needs an
            // effectively final variable.
            var error = e;
            Logger.debug(error, "create JSON preview");
            SwtUtils.runIfNotPending(dialog, () -> {
                if (!SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
                    dialog.outputPreview.setErrorMessage(error.getMessage());
                }
            });
        }
        // Runs for every failure that is not a cancellation or interruption.
        SwtUtils.runIfNotPending(dialog, () -> {
            if (!SwtUtils.isWidgetDisposedOrNull(dialog.outputPreview)) {
                dialog.outputPreview.setProgressVisible(false);
            }
            dialog.columnViewer.refresh();
        });
    }
}
