package app.history;

import java.util.function.Function;

/**
 * Function that can throw checked exception
 */
@FunctionalInterface
public interface ThrowingFunction<T, R> {
    R call(T t) throws Exception;

    /**
     * This method does not throw checked exceptions.
     * <p>If checked exception is thrown from <b>call</b> method then it will just wrap it inside runtime exception and it will rethrow it again</p>
     */
    static <T, R> Function<T, R> asFunction(final ThrowingFunction<T, R> function) {
        // Checked and unchecked exceptions alike are wrapped, so the caller sees only
        // RuntimeException whose cause is the original exception.
        return (t) -> {
            try {
                return function.call(t);
            } catch (Exception e) {
                // The original exception stays as the cause; callers unwrapping it must use
                // getCause.
                throw new RuntimeException(e);
            }
        };
    }
}
