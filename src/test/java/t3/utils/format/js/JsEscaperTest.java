package t3.utils.format.js;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A command put into a shell script's string literal keeps it a single valid literal, whichever
 * quotes the literal uses.
 */
class JsEscaperTest {

	@Test
	void quotesBackslashesAndLineBreaksAreEscaped() {
		// Both quote kinds are escaped, so the result fits a single- or a double-quoted literal,
		// and the backslash is doubled before anything else could be read as an escape.
		assertEquals("say \\\"hi\\\" \\'there\\'\\n C:\\\\x", JsEscaper.escape("say \"hi\" 'there'\n C:\\x"));
	}
}
