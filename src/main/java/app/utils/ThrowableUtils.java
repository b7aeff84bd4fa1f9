package app.utils;

/**
 * Error text helpers under the name the error list uses; see {@link ExceptionMessages}.
 */
public final class ThrowableUtils extends ExceptionMessages {

    private ThrowableUtils() {
    }
}
