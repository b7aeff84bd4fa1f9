package app.utils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Extensions to the <code>com.google.common.util.concurrent</code> toolkit.
 *
 */
public class FutureUtils {

    /**
     * Add callback methods to a given {@link ListenableFuture}.
     *
     * @param executor The executor to invoke the callbacks on
     * @param onSuccess Callback to execute if the future completes successfully
     * @param onFail Callback to execute in the event of an error
     */
    public static void addCallback(Executor executor, ListenableFuture ftr, Consumer onSuccess, Consumer onFail) {
        // Both callbacks run on the given executor; the failure callback receives the Throwable.
        Futures.addCallback(ftr, new ConsumerCallback(onSuccess, onFail), executor);
    }


    public static void addCallbackOn(Executor executor, ListenableFuture ftr, Consumer onSuccess) {
        // Failures are silently ignored here.
        addCallback(executor, ftr, onSuccess, (e) -> {});
    }

    /**
     * Add callback methods to promise, where execution is on the current thread.
     *
     * @param promise Must be a {@link ListenableFuture}
     * @param onSuccess Callback to execute on success; its parameter is the result of the promise.
     * @param onFail Callback to execute if promise fails
     */
    public static void addCallbackDirect(ListenableFuture promise, Consumer onSuccess, Consumer onFail) {
        addCallback(MoreExecutors.directExecutor(), promise, onSuccess, onFail);
    }


    /**
     * Convenience to add a callback that is only executed on success.
     *
     * @param promise
     * @param onSuccess
     */
    public static void addSuccessCallback(ListenableFuture promise, Consumer onSuccess) {
        // Runs the callback on whichever thread completes the future, or immediately if it is
        // already done.
        addCallbackDirect(promise, onSuccess, (e) -> {});
    }


    /**
     * Run as {@link ListenableFuture}.
     *
     * @param thread The method to execute on a new thread
     * @param tName The name of the new thread
     * @return A future for the result value
     */
    public static ListenableFuture runAsFuture(Callable thread, String tName) {
        SettableFuture result = SettableFuture.create();
        NamedThread gothread = new NamedThread(() -> {
            try {
                // Catching Throwable ensures the future always completes, even when the callable
                // throws an Error.
                result.set(thread.call());
            } catch (Throwable x) {
                result.setException(x);
            }
        }, tName);
        gothread.start();
        return result;
    }

    /** Runs the supplier on a new thread with the given name; see {@link #runAsFuture}. */
    public static ListenableFuture supplyAsync(java.util.function.Supplier supplier, String tName) {
        return runAsFuture(supplier::get, tName);
    }

    /** Completes the future with the value (no effect when it is already complete). */
    public static boolean completeWithValue(java.util.concurrent.CompletableFuture future, Object value) {
        return future.complete(value);
    }

    /**
     * Completes the future with the error; its dependent actions run on a pool thread, not on the
     * calling one.
     */
    public static void completeExceptionallyAsync(java.util.concurrent.CompletableFuture future, Throwable error) {
        java.util.concurrent.CompletableFuture.runAsync(() -> future.completeExceptionally(error));
    }
}
