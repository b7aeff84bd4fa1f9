package t3.utils.antlr.context;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.Token;
import org.junit.jupiter.api.Test;

/**
 * The SQL lexer: keywords in any case, `quoted` and [bracketed] names, double-quoted strings, and
 * whitespace kept off the parser's channel.
 */
class KeywordTableTest {

	@Test
	void sqlSplitsIntoTheTokensTheParserExpects() {
		KeywordTable lexer = new KeywordTable(new ANTLRInputStream("Select [first name], `x` From t Where n = \"ab\""));
		List<String> names = new ArrayList<>();
		for (Token token : lexer.getAllTokens()) {
			// Only tokens on the default channel reach the parser, so whitespace on another
			// channel is left out of the list.
			if (token.getChannel() == Token.DEFAULT_CHANNEL) {
				names.add(KeywordTable.TOKEN_NAMES[token.getType()]);
			}
		}

		// Mixed-case keywords still match, e.g. "Select" as K_SELECT, and "=" lexes as ASSIGN.
		assertEquals(List.of("K_SELECT", "BRACKET_IDENTIFIER", "COMMA", "QUOTED_IDENTIFIER", "K_FROM", "IDENTIFIER",
				"K_WHERE", "IDENTIFIER", "ASSIGN", "STRING_LITERAL"), names);
	}
}
