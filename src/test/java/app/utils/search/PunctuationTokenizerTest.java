package app.utils.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * JSON-like text splits into its words: quotes, braces, brackets, colons, commas and whitespace
 * separate them.
 */
class PunctuationTokenizerTest {

	@Test
	void jsonTextSplitsIntoWords() {
		// Single quotes delimit as double ones do, yet the space inside 'Ann Lee' still splits it
		// into two words.
		assertEquals(List.of("name", "Ann", "Lee", "tags", "a", "b"),
				List.copyOf(new PunctuationTokenizer().tokenize("{\"name\":'Ann Lee', \"tags\":[a,b]}")));
	}
}
