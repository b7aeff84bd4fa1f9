package app.async;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.utils.tasks.ThreadPools;

/**
 * Runs a sequence of asynchronous steps as straight-line code on a pool thread: inside
 * {@link #runAsync} the body waits for each step with {@link #await}. A failing step ends the body;
 * the returned future then completes exceptionally with the step's error.
 */
public final class AsyncTask {

    /** The body of an asynchronous task; it may throw. */
    @FunctionalInterface
    public interface Body<T> {
        T run() throws Exception;
    }

    private AsyncTask() {
    }

    /** Runs the body on the shared cached pool; the future completes with its result or error. */
    public static <T> CompletableFuture<T> runAsync(Body<T> body) {
        // The future is created here and completed on the pool thread, so the caller gets it back
        // before the body starts.
        CompletableFuture<T> result = new CompletableFuture<>();
        ThreadPools.cachedPool.execute(() -> {
            try {
                result.complete(body.run());
            } catch (CompletionException e) {
                // await wraps a failed step in CompletionException; unwrapping it makes the
                // returned future fail with the step's own error. A CompletionException without a
                // cause is passed on as is.
                result.completeExceptionally(e.getCause() != null ? e.getCause() : e);
            } catch (Throwable e) {
                // Catching Throwable means an Error in the body also completes the future instead
                // of leaving it pending.
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    /**
     * Waits for the step and returns its value. A failed step throws CompletionException with
     * the step's error as cause (runAsync unwraps it).
     */
    public static <T> T await(CompletableFuture<T> step) {
        return step.join();
    }

    public static <T> T await(CompletionStage<T> step) {
        return step.toCompletableFuture().join();
    }

    public static <T> T await(Future<T> step) {
        try {
            return step.get();
        } catch (InterruptedException e) {
            // get() clears the interrupt flag, so it is set again before the wait is turned into a
            // CompletionException.
            Thread.currentThread().interrupt();
            throw new CompletionException(e);
        } catch (ExecutionException e) {
            // ExecutionException is unwrapped so this overload fails like join(): a
            // CompletionException with the step's error as cause.
            throw new CompletionException(e.getCause());
        }
    }
}
