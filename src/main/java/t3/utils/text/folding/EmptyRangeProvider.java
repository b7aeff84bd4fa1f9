/*
 * RangeProvider that never folds anything: its shared instance, created on first request, returns
 * an empty immutable set for any text, including null.
 */
package t3.utils.text.folding;

import java.util.Collections;
import java.util.Set;

public class EmptyRangeProvider implements RangeProvider {

	private static EmptyRangeProvider instance;

	private EmptyRangeProvider() {
	}

	public static EmptyRangeProvider getInstance() {
		if (instance == null) {
			instance = new EmptyRangeProvider();
		}
		return instance;
	}

	@Override
	public Set computeRanges(String text) {
		return Collections.emptySet();
	}

}
