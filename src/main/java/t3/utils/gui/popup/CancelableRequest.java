/*
 * Holds a request's own result future, an optional supplier, and the future that decides
 * cancellation, so a pending chart request can be checked and completed later.
 */
package t3.utils.gui.popup;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

@SuppressWarnings({"rawtypes", "unused"})
class CancelableRequest {
    public Supplier supplier;
    public CompletableFuture result;
    private CompletableFuture future;
    final ChartRenderer owner;

    // A new, uncompleted result future is created for each request, while the passed future is
    // kept only to answer isCancelled.
    public CancelableRequest(ChartRenderer owner, CompletableFuture future) {
        this.owner = owner;
        result = new CompletableFuture();
        this.future = future;
    }

    // A null future means nothing can cancel the request, so this returns false.
    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }
}
