/*
 * Immutable bundle of what one restore needs: the tab, source and target collection configs, the
 * comparison config, the diff set, and success and error callbacks. It also holds the capture and
 * action that DocumentInsertionController.insertFromContext passes to the restore job. All fields
 * are set once in the constructor.
 */
package app.collection.history.ui;

import java.util.function.Consumer;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.history.DiffSet;
import app.capture.ActionType;
import app.capture.CaptureId;

/**
 * Holds the state for one pending restore; target is the capture to restore to and
 * action the action type.
 */
class InsertionContext {
    final CollectionHistoryTab tab;
    final CollectionConfig sourceSpec;
    final CollectionConfig targetSpec;
    final ComparisonConfig config;
    final DiffSet changes;
    final Runnable onSuccess;
    final Consumer onError;
    final CaptureId target;
    final ActionType action;

    public InsertionContext(CollectionHistoryTab tab, CollectionConfig sourceSpec, CollectionConfig targetSpec,
                            ComparisonConfig config, DiffSet changes, Runnable onSuccess,
                            Consumer onError,
                            CaptureId target, ActionType action) {
        this.tab = tab;
        this.sourceSpec = sourceSpec;
        this.targetSpec = targetSpec;
        this.config = config;
        this.changes = changes;
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.target = target;
        this.action = action;
    }
}
