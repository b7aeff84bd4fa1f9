package app.collection.history.ui;

import java.util.function.Consumer;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.history.DiffSet;
import app.capture.ActionType;
import app.capture.CaptureId;

/**
 * Holds the state for one pending restore; insertionTarget is the capture to restore to and
 * insertionSource the action type.
 */
class InsertionContext {
    final CollectionHistoryTab tab;
    final CollectionConfig sourceA;
    final CollectionConfig sourceB;
    final ComparisonConfig selection;
    final DiffSet target;
    final Runnable completion;
    final Consumer errorHandler;
    final CaptureId insertionTarget;
    final ActionType insertionSource;

    public InsertionContext(CollectionHistoryTab tab, CollectionConfig sourceA, CollectionConfig sourceB,
                            ComparisonConfig selection, DiffSet target, Runnable completion,
                            Consumer errorHandler,
                            CaptureId insertionTarget, ActionType insertionSource) {
        this.tab = tab;
        this.sourceA = sourceA;
        this.sourceB = sourceB;
        this.selection = selection;
        this.target = target;
        this.completion = completion;
        this.errorHandler = errorHandler;
        this.insertionTarget = insertionTarget;
        this.insertionSource = insertionSource;
    }
}
