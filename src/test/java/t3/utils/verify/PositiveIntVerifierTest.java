package t3.utils.verify;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A positive-number box takes 1 and up, or nothing; 0 is refused.
 */
class PositiveIntVerifierTest {

	@Test
	void zeroIsRefused() {
		PositiveIntVerifier verifier = new PositiveIntVerifier();

		assertTrue(verifier.isAcceptable(""));
		assertTrue(verifier.isAcceptable("1"));
		assertFalse(verifier.isAcceptable("0"));
	}
}
