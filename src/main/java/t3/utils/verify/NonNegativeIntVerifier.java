/*
 * Accepts empty text or any text that parses as an integer of zero or more.
 */
package t3.utils.verify;

public class NonNegativeIntVerifier extends TextVerifier {
    @Override
    public boolean isAcceptable(String text) {
        if (text.isEmpty()) return true;
        try {
            return Integer.parseInt(text) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
