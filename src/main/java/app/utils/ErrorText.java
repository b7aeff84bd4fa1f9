package app.utils;

/**
 * Error message text under the name some views use; see {@link ExceptionMessages}
 * (format / withCause / describe ...).
 */
public final class ErrorText extends ExceptionMessages {

    private ErrorText() {
    }
}
