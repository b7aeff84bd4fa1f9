/*
 * Creates two shared executors when the class loads: an unbounded cached pool and a fixed pool
 * sized by the app's maximum background operations setting. shutdownAll stops both.
 */
package app.utils.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.NamedThread;
import app.utils.settings.AppProperties;

public final class ThreadPools {

    private static final int poolSize = AppProperties.getInstance().getMaxNumberBackOps();

    public static final ExecutorService cachedPool =
            Executors.newCachedThreadPool(NamedThread.threadFactory("immediate background worker thread"));

    public static final ExecutorService fixedPool =
            Executors.newFixedThreadPool(ThreadPools.poolSize, NamedThread.threadFactory("pooled background worker thread"));

    public static void shutdownAll() {
        cachedPool.shutdownNow();
        // shutdownNow interrupts running tasks and drops queued ones. These static pools are not
        // recreated afterwards.
        fixedPool.shutdownNow();
    }
}
