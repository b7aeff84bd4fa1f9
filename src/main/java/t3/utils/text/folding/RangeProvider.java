/*
 * Strategy that turns source text into a set of foldable regions.
 */
package t3.utils.text.folding;

import java.util.Set;

public interface RangeProvider {
    Set computeRanges(final String setup);
}
