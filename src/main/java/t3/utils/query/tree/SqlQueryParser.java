/*
 * Builds a parser over the given SQL text. The KeywordTable token source feeds a token stream to
 * SqlParser, and the parser's error handler gets the same text. Parsing starts only when the
 * caller invokes a rule.
 */
package t3.utils.query.tree;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;

import t3.utils.parsing.SyntaxErrorHandler;
import t3.utils.antlr.context.KeywordTable;
import t3.utils.antlr.context.SqlParser;

public class SqlQueryParser {

    public static SqlParser parse(String sql) {
		KeywordTable keywordTable = new KeywordTable(new ANTLRInputStream(sql));
		CommonTokenStream commonTokenStream = new CommonTokenStream(keywordTable);

		SqlParser parser = new SqlParser(commonTokenStream);
		parser.setErrorHandler(new SyntaxErrorHandler(sql));
		return parser;
	}
}
