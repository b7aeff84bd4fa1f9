package t3.utils.verify;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The migration limit box takes numbers strictly between its bounds (-1 and 1000), or nothing.
 */
class IntRangeVerifierTest {

	@Test
	void boundsAreExclusive() {
		IntRangeVerifier limit = new IntRangeVerifier(-1, 1000);

		assertTrue(limit.isAcceptable(""));
		assertTrue(limit.isAcceptable("0"));
		assertTrue(limit.isAcceptable("999"));
		assertFalse(limit.isAcceptable("1000"));
		assertFalse(limit.isAcceptable("-1"));
		assertFalse(limit.isAcceptable("1e3"));
	}
}
