/*
 * A Runnable-like callback whose run method may throw any checked exception.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Exception;
}
