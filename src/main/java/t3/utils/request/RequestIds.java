package t3.utils.request;

import java.util.concurrent.atomic.AtomicLong;

/** Thread-safe counter handing out unique request ids. */
enum RequestIds {
    INSTANCE;

    private final AtomicLong counter = new AtomicLong();

    public long next() {
        // Ids start at 1 and rise by one per call, so a larger id always means a later start.
        return counter.incrementAndGet();
    }
}
