package app.history;

/**
 * Runnable that can throw checked exception
 */
@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Exception;

    /**
     * This method does not throw checked exceptions.
     * <p>If checked exception is thrown from <b>run</b> method then it will just wrap it inside runtime exception and it will rethrow it again</p>
     */
    static Runnable asRunnable(final ThrowingRunnable runnable) {
        // Same wrapping as ThrowingFunction: any exception from run is rethrown as
        // RuntimeException with it as cause.
        return () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
