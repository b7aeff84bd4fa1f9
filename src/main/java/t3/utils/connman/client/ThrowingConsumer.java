package t3.utils.connman.client;

import java.io.IOException;

/**
 * A consumer whose apply may throw IOException, for lambdas that do I/O.
 */
@FunctionalInterface
public interface ThrowingConsumer {
    void apply(Object value) throws IOException;
}
