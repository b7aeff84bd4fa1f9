/*
 * Turns a prepared TaskContext into work on a background thread and hands back a CompletableFuture
 * that the task completes. The constructor adds a CollectionStore for the configured source
 * database to the shared context. execute then starts a batch fetch task chosen by action and
 * multi flag, and executeAsync starts one of the BaseTask workers the same way. Only the most
 * recently started thread is kept in worker, so cancel, isRunning and isStopped always refer to
 * the last call.
 */
package app.task;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.capture.ActionType;
import app.db.sqlite.DatabaseNameBuilder;
import app.history.fetch.BatchTask;
import app.history.fetch.FetchDocumentTask;
import app.history.fetch.FetchHistoryPairTask;
import app.history.fetch.FetchOrCreateDocumentTask;
import app.task.worker.BaseTask;
import app.task.worker.DeleteTask;
import app.task.worker.UpdateTask;
import app.task.worker.UpsertTask;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;

public class ActionExecutor
{
    /**
     * Carries the source store added in the constructor. Each call derives its own copy from it,
     * so the per-call skip, limit, ids and future never leak into later calls.
     */
    private final TaskContext context;

    private NamedThread worker;

    public ActionExecutor(TaskContext context) throws StoreException
    {
        Connection3 connManager = context.getConnManager();
        String alias = context.getConfig().getSourceConfig().getDatabaseName();
        CollectionStore source = new CollectionStore(new DatabaseNameBuilder(connManager, alias));
        this.context = context.withSource(source);
    }

    /**
     * Delete reads recorded documents, Update with multi reads history pairs, and Update without
     * multi fetches or creates a document. Any failure while choosing, building or starting the
     * task, including an unsupported action, is logged and delivered through the returned future
     * rather than thrown.
     */
    public CompletableFuture execute(int skip, int limit, List ids)
    {
        CompletableFuture deferred = new CompletableFuture();
        TaskContext context = this.context.withSkip(skip)
                .withLimit(limit)
                .withIds(ids)
                .withFuture(deferred);

        ActionType action = context.getAction();
        boolean multi = context.getMulti();

        try
        {
            BatchTask task;

            if (action == ActionType.Delete)
            {
                task = new FetchDocumentTask(context);
            }
            else if (action == ActionType.Update)
            {
                if (multi)
                    task = new FetchHistoryPairTask(context);
                else
                    task = new FetchOrCreateDocumentTask(context);
            }
            else
                throw new RuntimeException("Not supported action type: " + action);

            worker = new NamedThread(task, BatchTask.class.getSimpleName());
            worker.start();
        }
        catch (Exception ex)
        {
            Logger.error(ex);
            deferred.completeExceptionally(ex);
        }

        return deferred;
    }

    /**
     * Unlike execute, an unsupported action throws to the caller here instead of failing a future.
     * UpdateTask gets a batch size of 100, replacing the -1 that RequestBuilder sets.
     */
    public CompletableFuture executeAsync()
    {
        CompletableFuture deferred = new CompletableFuture();
        TaskContext context = this.context.withFuture(deferred);
        ActionType action = context.getAction();
        boolean multi = context.getMulti();
        BaseTask task;

        if (action == ActionType.Delete)
        {
            task = new DeleteTask(context);
        }
        else if (action == ActionType.Update)
        {
            if (multi)
                task = new UpdateTask(context.withBatchSize(100));
            else
                task = new UpsertTask(context);
        }
        else
        {
            throw new RuntimeException("Not supported action type: " + action);
        }

        worker = new NamedThread(task, BaseTask.class.getSimpleName());
        worker.start();
        return deferred;
    }

    public boolean isStopped()
    {
        return !isRunning();
    }

    /**
     * Only interrupts the thread; the tasks notice this between batches and fail their future.
     * Does nothing before the first execute call.
     */
    public void cancel()
    {
        if (worker != null)
        {
            worker.interrupt();
        }
    }

    /**
     * Returns false as soon as the thread's interrupt flag is set, even if the thread has not
     * finished yet.
     */
    public boolean isRunning()
    {
        return worker != null &&
                worker.isAlive() &&
                !worker.isInterrupted();
    }

}
