/*
 * Accepts empty text or text that parses as an integer above zero, so "0" and "-3" fail.
 */
package t3.utils.verify;

public class PositiveIntVerifier extends TextVerifier {
    @Override
    public boolean isAcceptable(String text) {
        if (text.isEmpty()) return true;
        try {
            return Integer.parseInt(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
