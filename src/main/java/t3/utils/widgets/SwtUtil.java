package t3.utils.widgets;

/**
 * The helpers of {@link SwtUtils} under the name some screens know them by.
 */
public final class SwtUtil extends SwtUtils {

    private SwtUtil() {
    }
}
