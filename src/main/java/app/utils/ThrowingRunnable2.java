/*
 * A runnable-style task whose run may throw any Throwable, checked or not.
 */
package app.utils;

@FunctionalInterface
public interface ThrowingRunnable2 {
    void run() throws Throwable;
}
