package t3.utils.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.api.Test;

import t3.utils.antlr.context.KeywordTable;
import t3.utils.antlr.context.SqlParser;

/**
 * A statement the SQL tab cannot parse is refused with the first syntax error, placed where the
 * caret should go; the parser still recovers and finishes the tree.
 */
class SyntaxErrorHandlerTest {

	private static SqlParseException firstError(String sql) {
		SqlParser parser = new SqlParser(new CommonTokenStream(new KeywordTable(new ANTLRInputStream(sql))));
		parser.setErrorHandler(new SyntaxErrorHandler(sql));
		parser.removeErrorListeners();
		assertNotNull(parser.parse());
		return ((SyntaxErrorHandler) parser.getErrorHandler()).getFirstError();
	}

	@Test
	void firstErrorIsKeptAndPlaced() {
		SqlParseException error = firstError("SELECT a FROM t WHERE b = = 1 AND (c");

		assertEquals(26, error.getOffset());
		assertTrue(error.getMessage().contains("'='"), error.getMessage());
		assertEquals("SELECT a FROM t WHERE b = = 1 AND (c", error.getSql());
	}

	@Test
	void unfinishedStatementIsPlacedAtItsEnd() {
		String sql = "SELECT a FROM t ORDER BY";

		assertEquals(sql.length(), firstError(sql).getOffset());
	}
}
