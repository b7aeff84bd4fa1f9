/*
 * Runs database tasks off the UI thread and reports back in two styles. The thread and executor
 * methods wrap a task, or a list of tasks, in a runnable. That runnable stores any throwable and
 * the processed count in a UI task, then posts the UI task through the window or, when there is no
 * window, through the default SWT display's asyncExec. The future-based methods run a task on the
 * shared cached pool and turn its result or failure into an outcome object. toPublisher streams
 * update results as a Flow publisher.
 */
package t3.utils.task;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Flow;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.AppWindow;
import app.utils.tasks.ThreadPools;

public class TaskRunner
{
    /**
     * Starts a new named thread at once and returns it, so the caller can join it or ignore it.
     */
    public static Thread startThread(AbstractDbTask task, AppWindow window, BaseTask uiTask)
    {
        Runnable asyncTask = createRunnable(task, window, uiTask);
        Thread t = new NamedThread(asyncTask, "server command");
        t.start();
        return t;
    }

    /**
     * The returned future completes normally on success and on failure, so callers check hasError
     * on the UpdateOutcome instead of handling an exceptional future.
     */
    public static CompletableFuture updateAsync(AbstractDbTask task)
    {
        return CompletableFuture
                .supplyAsync(
                        () -> {return task.runForUpdateResult();},
                        ThreadPools.cachedPool)
                .handle((result, error) ->
                {
                    // A failure is unwrapped once to the task's own error; a task that returns
                    // without throwing gives its result, even a null one.
                    return error == null
                            ? new UpdateOutcome(result, task)
                            : new UpdateOutcome(error.getCause());
                });
    }

    public static Flow.Publisher toPublisher(List tasks)
    {
        return new TaskPublisher(tasks);
    }

    /**
     * Runs the task on the shared pool; the future completes with the task when it has run, or
     * exceptionally with what it threw.
     */
    public static CompletableFuture supplyAsync(AbstractDbTask task)
    {
        return CompletableFuture.supplyAsync(() -> { task.run(); return task; }, ThreadPools.cachedPool);
    }

    /**
     * Like updateAsync, but the outcome depends on whether the task recorded any result.
     */
    public static CompletableFuture deleteAsync(AbstractDbTask task)
    {
        return CompletableFuture
                .supplyAsync(
                        () -> {return task.runForDeleteResult();},
                        ThreadPools.cachedPool)
                .handle((result, error) ->
                {
                    // If the task recorded neither result, the future yields null whether or not
                    // it failed.
                    if (task.hasResult())
                    {
                        // A non-null result gives a success outcome; otherwise the cause is
                        // unwrapped from the CompletionException that supplyAsync wraps failures
                        // in.
                        return result != null
                                ? new DeleteOutcome(result, task)
                                : new DeleteOutcome(error.getCause());
                    }

                    return null;
                });
    }

    /**
     * Runs the whole list in order on a single new named thread.
     */
    public static Thread startThread(List tasks, AppWindow window, BaseTask uiTask)
    {
        Runnable asyncTask = createRunnable(tasks, window, uiTask);
        Thread t = new NamedThread(asyncTask, "server command");
        t.start();
        return t;
    }

    /**
     * Uses the same runnable as startThread but queues it on the given executor; the returned
     * Future yields null once the runnable ends.
     */
    public static Future submitTo(ExecutorService executorService, AbstractDbTask task, AppWindow window, BaseTask uiTask)
    {
        Runnable asyncTask = createRunnable(task, window, uiTask);
        return executorService.submit(asyncTask);
    }

    public static Runnable createRunnable(AbstractDbTask task, AppWindow window, BaseTask uiTask)
    {
        AppWindow asynchronizer;

        if (window != null)
        {
            asynchronizer = window;
        }
        else
        {
            // With no window, a method reference adapts Display.asyncExec to the AppWindow
            // callback, so the UI task is still posted to the SWT UI thread.
            Display d = Display.getDefault();
            Logger.debug("Using default async executor");
            asynchronizer = d::asyncExec;
        }

        Runnable asyncTask = () ->
        {
            try
            {
                // Every throwable, including Error, is caught here, so the UI task below is still
                // posted after a failure.
                task.run();
            }
            catch (Throwable e)
            {
                // The throwable is kept only when a UI task exists to carry it.
                if (uiTask != null)
                {
                    uiTask.setError(e);
                }
            }

            if (uiTask != null)
            {
                // The count is read even after a failure, so it reflects whatever the task set
                // before it threw.
                uiTask.setProcessedCount(task.getProcessedCount());
                // Posting after the error and count are stored lets the UI task read them on the
                // UI thread.
                asynchronizer.asyncExecOnUiThread(uiTask);
            }
        };
        return asyncTask;
    }

    public static Runnable createRunnable(List tasks, AppWindow window, BaseTask uiTask)
    {
        AppWindow asynchronizer;

        if (window != null)
        {
            asynchronizer = window;
        }
        else
        {
            Display d = Display.getDefault();
            Logger.debug("Using default async executor");
            asynchronizer = d::asyncExec;
        }

        Runnable asyncTask = () ->
        {
            int count = 0;

            try
            {
                // Tasks run in list order, and the first throwable ends the loop, so later tasks
                // do not run.
                for (AbstractDbTask t : (List<AbstractDbTask>) tasks)
                {
                    t.run();
                    count += t.getProcessedCount();

                    // The same UI task is posted after each task to report progress: for tasks
                    // processing 3 and then 5 items, it sees 3, then 8.
                    if (uiTask != null)
                    {
                        uiTask.setProcessedCount(count);
                        asynchronizer.asyncExecOnUiThread(uiTask);
                    }
                }
            }
            catch (Throwable e)
            {
                if (uiTask != null)
                {
                    uiTask.setError(e);
                }
            }

            // One more post follows success or failure, so in the example above the UI task
            // finally sees 8 again, along with any error.
            if (uiTask != null)
            {
                uiTask.setProcessedCount(count);
                asynchronizer.asyncExecOnUiThread(uiTask);
            }
        };
        return asyncTask;
    }

    /**
     * Only Exception is caught; an Error escapes to the thread's uncaught-exception handling.
     */
    public static Thread runInThread(Runnable task, Consumer onError)
    {
        Runnable asyncTask = () ->
        {
            try
            {
                task.run();
            }
            catch (Exception ex)
            {
                if (onError != null)
                {
                    onError.accept(ex);
                }
                else
                {
                    // With no callback, the exception is only logged.
                    Logger.info(ex, "LOG TO CONSOLE: No error error callback provided.");
                }
            }
        };

        Thread t = new NamedThread(asyncTask, "server command");
        t.start();
        return t;
    }

    /**
     * The callback runs whether or not the task fails, receiving null on success or the throwable,
     * including an Error, on failure.
     */
    public static Thread runInThreadAlways(Runnable task, Consumer callback)
    {
        Runnable asyncTask = () ->
        {
            Throwable error = null;

            try
            {
                task.run();
            }
            catch (Throwable ex)
            {
                error = ex;
            }
            finally
            {
                if (callback != null)
                {
                    callback.accept(error);
                }
            }
        };
        Thread t = new NamedThread(asyncTask, "server command");
        t.start();
        return t;
    }
}
