/*
 * Single-argument callback whose apply may throw the checked exception type E.
 */
package t3.utils.connman.client;

import java.io.IOException;

@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> {
    void apply(T value) throws E;
}
