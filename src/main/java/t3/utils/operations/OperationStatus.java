package t3.utils.operations;

import java.util.function.Function;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewTarget;
import app.utils.docsview.LogLevel;
import t3.utils.ops.ElapsedTimer;
import t3.utils.ops.OperationController;
import t3.utils.ops.ProgressStyle;

/**
 * Status of a background operation of a view (an import into a collection ...) that is also shown
 * in the operations view: every report goes to the view's sink and to the operation.
 */
public class OperationStatus implements DocsViewTarget {

    private final DocsViewTarget sink;
    private final ElapsedTimer operation;
    /**
     * Kept here as well, because a null event is not passed on and the operation keeps its last
     * one.
     */
    private volatile DocsViewEvent activeOperation;

    private OperationStatus(DocsViewTarget sink, ElapsedTimer operation) {
        this.sink = sink;
        this.operation = operation;
    }

    public ElapsedTimer getOperation() {
        return operation;
    }

    @Override
    public void finishOperation() {
        // The operation is completed before the view's sink is told to finish.
        operation.complete();
        sink.finishOperation();
    }

    /**
     * The message goes to the operation's success callback, so the view's sink only finishes.
     */
    @Override
    public void complete(String message, String description) {
        operation.complete(message, description);
        sink.finishOperation();
    }

    @Override
    public void reportError(String message, Throwable err) {
        operation.fail(message, err);
        sink.reportError(message, err);
    }

    @Override
    public DocsViewEvent getActiveOperation() {
        return activeOperation;
    }

    @Override
    public void setActiveOperation(DocsViewEvent evt) {
        this.activeOperation = evt;
        // A null is not passed on: setEvent would clear the operation's events, and stopping it
        // would then cancel no work.
        if (evt != null) {
            operation.setEvent(evt);
        }
    }

    @Override
    public void updateProgress(long previous, long current) {
        operation.setProgress(previous, current);
        sink.updateProgress(previous, current);
    }

    @Override
    public void log(String msg, int delay, LogLevel logLevel) {
        // The delay only matters to the sink; the operation logs at once.
        operation.log(msg, logLevel);
        sink.log(msg, delay, logLevel);
    }

    @Override
    public void log(String msg, String duration, Throwable t) {
        // A throwable only raises the level to error in the operation; its message is not added.
        operation.log(msg, t != null ? LogLevel.ERROR : LogLevel.NORMAL);
        sink.log(msg, duration, t);
    }

    @Override
    public void setStatus(String text) {
        operation.setStatus(text);
        sink.setStatus(text);
    }

    @Override
    public void showMessage(String title, String message) {
        // Only the sink shows messages; nothing reaches the operation's log.
        sink.showMessage(title, message);
    }

    /**
     * Collects the settings of the operation; build() starts it.
     */
    public static class Builder {
        private final OperationController controller;
        private DocsViewTarget sink;
        private Function<String, Void> callback;
        private String caption = "";
        private ProgressStyle placement;
        private String[] details = new String[0];

        public Builder(OperationController controller) {
            this.controller = controller;
        }

        public Builder withSink(DocsViewTarget sink) {
            this.sink = sink;
            return this;
        }

        /** Receives the success message once the operation completes. */
        public Builder withCallback(Function<String, Void> callback) {
            this.callback = callback;
            return this;
        }

        public Builder withCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder withPlacement(ProgressStyle placement) {
            this.placement = placement;
            return this;
        }

        public Builder withDetails(String... details) {
            // A null becomes empty because withLabels iterates over the array without checking it.
            this.details = details != null ? details : new String[0];
            return this;
        }

        public OperationStatus build() {
            var taskBuilder = controller.createTaskBuilder()
                    .named(caption)
                    .withLabels(details)
                    .statusSink(sink)
                    .cancelable(true);
            if (placement != null) {
                taskBuilder.withStyle(placement);
            }
            if (callback != null) {
                taskBuilder.onSuccess(callback);
            }
            // start() registers and starts the operation at once, so it shows as running before
            // any progress arrives.
            return new OperationStatus(sink, taskBuilder.start());
        }
    }
}
