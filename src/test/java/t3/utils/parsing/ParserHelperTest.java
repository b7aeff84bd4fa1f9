package t3.utils.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.api.Test;

import t3.utils.antlr.context.KeywordTable;
import t3.utils.antlr.context.SqlParser;

/**
 * SQL code completion, as the completion engine asks: which keywords may come at the caret, and
 * whether a table or a column name may start there (the rule and token numbers are the ones the
 * engine is written with).
 */
class ParserHelperTest {

	private static final Set<Integer> TABLE_RULES = Set.of(61, 79, 80, 84, 91, 94);
	private static final Set<Integer> COLUMN_RULES = Set.of(59, 82, 94);

	private int caret;

	/** Parses the statement as the engine does; the caret is on the blank after the last word. */
	private ParserHelper helperFor(String sql) {
		CommonTokenStream tokens = new CommonTokenStream(new KeywordTable(new ANTLRInputStream(sql)));
		SqlParser parser = new SqlParser(tokens);
		parser.setErrorHandler(new SyntaxErrorHandler(sql));
		parser.removeErrorListeners();
		parser.parse();
		caret = tokens.size() - 2;
		return new ParserHelper(parser, null, null);
	}

	@Test
	void fromIsOfferedAfterTheResultColumns() {
		ParserHelper helper = helperFor("SELECT a ");
		List<String> keywords = new ArrayList<>();
		for (Integer type : helper.collectCandidates(caret, null).tokens.keySet()) {
			keywords.add(helper.getVocabulary().getDisplayName(type));
		}

		assertTrue(keywords.contains("K_FROM"), keywords.toString());
		assertEquals("K_FROM", helper.getVocabulary().getDisplayName(77));
	}

	@Test
	void tablesAreOfferedAfterFromAndColumnsAfterWhere() {
		ParserHelper afterFrom = helperFor("SELECT a FROM ");
		afterFrom.setPreferredRules(TABLE_RULES);
		assertEquals(Set.of(SqlParser.RULE_tableOrSubquery), afterFrom.collectCandidates(caret, null).rules.keySet());
		afterFrom.setPreferredRules(COLUMN_RULES);
		assertTrue(afterFrom.collectCandidates(caret, null).rules.isEmpty());

		ParserHelper afterWhere = helperFor("SELECT a FROM t WHERE ");
		afterWhere.setPreferredRules(COLUMN_RULES);
		assertEquals(Set.of(SqlParser.RULE_fieldPath), afterWhere.collectCandidates(caret, null).rules.keySet());
	}
}
