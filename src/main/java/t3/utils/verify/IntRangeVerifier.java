/*
 * Accepts empty text or an integer that is non-negative and lies strictly between the given
 * bounds.
 */
package t3.utils.verify;

public class IntRangeVerifier extends TextVerifier {
    final Integer minExclusive;
    final Integer maxExclusive;

    public IntRangeVerifier(Integer min, Integer max) {
        this.minExclusive = min;
        this.maxExclusive = max;
    }

    @Override
    public boolean isAcceptable(String text) {
        if (text.isEmpty()) return true;
        try {
            int val = Integer.parseInt(text);
            // Both bounds are exclusive, so min 0 and max 10 accept only 1 through 9.
            return val >= 0 && val > minExclusive && val < maxExclusive;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
