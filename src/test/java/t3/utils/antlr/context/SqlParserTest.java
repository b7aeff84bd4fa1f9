package t3.utils.antlr.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.Trees;
import org.junit.jupiter.api.Test;

import t3.utils.parsing.SyntaxErrorHandler;

/**
 * The SQL tab's statements parse into the clauses the translation to MongoDB reads: result
 * columns, collection, filter (with MongoDB documents inside), order and limit, one statement per
 * semicolon.
 */
class SqlParserTest {

	private SqlParser parser;

	/** As the SQL tab parses: the error handler keeps the first syntax error. */
	private ParseContext parse(String sql) {
		parser = new SqlParser(new CommonTokenStream(new KeywordTable(new ANTLRInputStream(sql))));
		parser.setErrorHandler(new SyntaxErrorHandler(sql));
		// Without the console listeners, syntax errors are seen only through the handler's first
		// error.
		parser.removeErrorListeners();
		return parser.parse();
	}

	private void assertParsed() {
		// A null first error means the whole input parsed without a syntax error.
		assertNull(((SyntaxErrorHandler) parser.getErrorHandler()).getFirstError());
	}

	@Test
	void selectParsesIntoItsClauses() {
		// Given the parser, the tree prints with rule names, and the assertions match on its
		// substrings.
		String tree = parse("select name, age from users where age > 30 and name like 'A%' order by age desc limit 5")
				.toStringTree(parser);

		assertParsed();
		assertTrue(tree.contains("(from from (tableOrSubquery (tableName (anyName users))))"), tree);
		assertTrue(tree.contains("(where where (expr (expr (expr (columnRef (fieldPath (fieldName (anyName age))))) > (expr (literalValue 30))) and "), tree);
		assertTrue(tree.contains("(orderBy order by (orderingTerm (expr (columnRef (fieldPath (fieldName (anyName age))))) desc))"), tree);
		assertTrue(tree.contains("(limit limit (expr (literalValue 5)))"), tree);
	}

	@Test
	void documentLiteralParsesInsideTheFilter() {
		String tree = parse("SELECT * FROM events WHERE at = {\"$date\": \"2020-01-01T00:00:00Z\"}").toStringTree(parser);

		assertParsed();
		// The MongoDB document after "=" parses as a jsonObject inside the expression.
		assertTrue(tree.contains("(jsonObject { (jsonPair (jsonKey \"$date\") : "), tree);
	}

	@Test
	void semicolonsSeparateStatements() {
		ParseContext tree = parse("SELECT a FROM t; SELECT b FROM u;");

		assertParsed();
		// Two statements give two selectStmt nodes; the trailing semicolon adds none.
		assertEquals(2, Trees.findAllRuleNodes(tree, SqlParser.RULE_selectStmt).size());
	}
}
