package t3.utils.antlr.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Parse-tree node of rule keyword of the SQL grammar (see SqlParser).
 */
public class KeywordContext extends ParserRuleContext {
	/**
	 * Every getter reads child 0 of one SqlParser token type. It returns that keyword token only
	 * when the keyword is a direct child of this node, and null otherwise. Because the getters use
	 * named constants rather than literal numbers, they follow the parser's token numbering.
	 */
	public TerminalNode K_ABORT() { return getToken(SqlParser.K_ABORT, 0); }
	public TerminalNode K_ACTION() { return getToken(SqlParser.K_ACTION, 0); }
	public TerminalNode K_ADD() { return getToken(SqlParser.K_ADD, 0); }
	public TerminalNode K_AFTER() { return getToken(SqlParser.K_AFTER, 0); }
	public TerminalNode K_ALL() { return getToken(SqlParser.K_ALL, 0); }
	public TerminalNode K_ALTER() { return getToken(SqlParser.K_ALTER, 0); }
	public TerminalNode K_ANALYZE() { return getToken(SqlParser.K_ANALYZE, 0); }
	public TerminalNode K_AND() { return getToken(SqlParser.K_AND, 0); }
	public TerminalNode K_AS() { return getToken(SqlParser.K_AS, 0); }
	public TerminalNode K_ASC() { return getToken(SqlParser.K_ASC, 0); }
	public TerminalNode K_ATTACH() { return getToken(SqlParser.K_ATTACH, 0); }
	public TerminalNode K_AUTOINCREMENT() { return getToken(SqlParser.K_AUTOINCREMENT, 0); }
	public TerminalNode K_BEFORE() { return getToken(SqlParser.K_BEFORE, 0); }
	public TerminalNode K_BEGIN() { return getToken(SqlParser.K_BEGIN, 0); }
	public TerminalNode K_BETWEEN() { return getToken(SqlParser.K_BETWEEN, 0); }
	public TerminalNode K_BY() { return getToken(SqlParser.K_BY, 0); }
	public TerminalNode K_CASCADE() { return getToken(SqlParser.K_CASCADE, 0); }
	public TerminalNode K_CASE() { return getToken(SqlParser.K_CASE, 0); }
	public TerminalNode K_CAST() { return getToken(SqlParser.K_CAST, 0); }
	public TerminalNode K_CHECK() { return getToken(SqlParser.K_CHECK, 0); }
	public TerminalNode K_COLLATE() { return getToken(SqlParser.K_COLLATE, 0); }
	public TerminalNode K_COLUMN() { return getToken(SqlParser.K_COLUMN, 0); }
	public TerminalNode K_COMMIT() { return getToken(SqlParser.K_COMMIT, 0); }
	public TerminalNode K_CONFLICT() { return getToken(SqlParser.K_CONFLICT, 0); }
	public TerminalNode K_CONSTRAINT() { return getToken(SqlParser.K_CONSTRAINT, 0); }
	public TerminalNode K_CREATE() { return getToken(SqlParser.K_CREATE, 0); }
	public TerminalNode K_CROSS() { return getToken(SqlParser.K_CROSS, 0); }
	/**
	 * K_CURRENT_DATE, K_CURRENT_TIME and K_CURRENT_TIMESTAMP are separate token types. A getter
	 * for one never returns a token of another, despite the shared prefix.
	 */
	public TerminalNode K_CURRENT_DATE() { return getToken(SqlParser.K_CURRENT_DATE, 0); }
	public TerminalNode K_CURRENT_TIME() { return getToken(SqlParser.K_CURRENT_TIME, 0); }
	public TerminalNode K_CURRENT_TIMESTAMP() { return getToken(SqlParser.K_CURRENT_TIMESTAMP, 0); }
	public TerminalNode K_DATABASE() { return getToken(SqlParser.K_DATABASE, 0); }
	public TerminalNode K_DEFAULT() { return getToken(SqlParser.K_DEFAULT, 0); }
	public TerminalNode K_DEFERRABLE() { return getToken(SqlParser.K_DEFERRABLE, 0); }
	public TerminalNode K_DEFERRED() { return getToken(SqlParser.K_DEFERRED, 0); }
	public TerminalNode K_DELETE() { return getToken(SqlParser.K_DELETE, 0); }
	public TerminalNode K_DESC() { return getToken(SqlParser.K_DESC, 0); }
	public TerminalNode K_DETACH() { return getToken(SqlParser.K_DETACH, 0); }
	public TerminalNode K_DISTINCT() { return getToken(SqlParser.K_DISTINCT, 0); }
	public TerminalNode K_DROP() { return getToken(SqlParser.K_DROP, 0); }
	public TerminalNode K_EACH() { return getToken(SqlParser.K_EACH, 0); }
	public TerminalNode K_ELSE() { return getToken(SqlParser.K_ELSE, 0); }
	public TerminalNode K_END() { return getToken(SqlParser.K_END, 0); }
	public TerminalNode K_ESCAPE() { return getToken(SqlParser.K_ESCAPE, 0); }
	public TerminalNode K_EXCEPT() { return getToken(SqlParser.K_EXCEPT, 0); }
	public TerminalNode K_EXCLUSIVE() { return getToken(SqlParser.K_EXCLUSIVE, 0); }
	public TerminalNode K_EXISTS() { return getToken(SqlParser.K_EXISTS, 0); }
	public TerminalNode K_EXPLAIN() { return getToken(SqlParser.K_EXPLAIN, 0); }
	public TerminalNode K_FAIL() { return getToken(SqlParser.K_FAIL, 0); }
	public TerminalNode K_FOR() { return getToken(SqlParser.K_FOR, 0); }
	public TerminalNode K_FOREIGN() { return getToken(SqlParser.K_FOREIGN, 0); }
	public TerminalNode K_FROM() { return getToken(SqlParser.K_FROM, 0); }
	public TerminalNode K_FULL() { return getToken(SqlParser.K_FULL, 0); }
	public TerminalNode K_GLOB() { return getToken(SqlParser.K_GLOB, 0); }
	public TerminalNode K_GROUP() { return getToken(SqlParser.K_GROUP, 0); }
	public TerminalNode K_HAVING() { return getToken(SqlParser.K_HAVING, 0); }
	public TerminalNode K_IF() { return getToken(SqlParser.K_IF, 0); }
	public TerminalNode K_IGNORE() { return getToken(SqlParser.K_IGNORE, 0); }
	public TerminalNode K_IMMEDIATE() { return getToken(SqlParser.K_IMMEDIATE, 0); }
	public TerminalNode K_IN() { return getToken(SqlParser.K_IN, 0); }
	public TerminalNode K_INDEX() { return getToken(SqlParser.K_INDEX, 0); }
	public TerminalNode K_INDEXED() { return getToken(SqlParser.K_INDEXED, 0); }
	public TerminalNode K_INITIALLY() { return getToken(SqlParser.K_INITIALLY, 0); }
	public TerminalNode K_INNER() { return getToken(SqlParser.K_INNER, 0); }
	/**
	 * K_INSERT, K_INTO, K_OR, K_REPLACE and the other keywords read by InsertStmtContext use the
	 * same SqlParser constants there, so both classes agree on the numbering.
	 */
	public TerminalNode K_INSERT() { return getToken(SqlParser.K_INSERT, 0); }
	public TerminalNode K_INSTEAD() { return getToken(SqlParser.K_INSTEAD, 0); }
	public TerminalNode K_INTERSECT() { return getToken(SqlParser.K_INTERSECT, 0); }
	public TerminalNode K_INTO() { return getToken(SqlParser.K_INTO, 0); }
	public TerminalNode K_IS() { return getToken(SqlParser.K_IS, 0); }
	/**
	 * K_ISNULL and K_NOTNULL are token types of their own, distinct from K_IS, K_NOT and K_NULL,
	 * so a check on K_NULL does not see them.
	 */
	public TerminalNode K_ISNULL() { return getToken(SqlParser.K_ISNULL, 0); }
	public TerminalNode K_JOIN() { return getToken(SqlParser.K_JOIN, 0); }
	public TerminalNode K_KEY() { return getToken(SqlParser.K_KEY, 0); }
	public TerminalNode K_LEFT() { return getToken(SqlParser.K_LEFT, 0); }
	public TerminalNode K_LIKE() { return getToken(SqlParser.K_LIKE, 0); }
	public TerminalNode K_LIMIT() { return getToken(SqlParser.K_LIMIT, 0); }
	public TerminalNode K_MATCH() { return getToken(SqlParser.K_MATCH, 0); }
	public TerminalNode K_NATURAL() { return getToken(SqlParser.K_NATURAL, 0); }
	public TerminalNode K_NO() { return getToken(SqlParser.K_NO, 0); }
	public TerminalNode K_NOT() { return getToken(SqlParser.K_NOT, 0); }
	public TerminalNode K_NOTNULL() { return getToken(SqlParser.K_NOTNULL, 0); }
	public TerminalNode K_NULL() { return getToken(SqlParser.K_NULL, 0); }
	public TerminalNode K_OF() { return getToken(SqlParser.K_OF, 0); }
	public TerminalNode K_OFFSET() { return getToken(SqlParser.K_OFFSET, 0); }
	public TerminalNode K_ON() { return getToken(SqlParser.K_ON, 0); }
	public TerminalNode K_OR() { return getToken(SqlParser.K_OR, 0); }
	public TerminalNode K_ORDER() { return getToken(SqlParser.K_ORDER, 0); }
	public TerminalNode K_OUTER() { return getToken(SqlParser.K_OUTER, 0); }
	public TerminalNode K_PLAN() { return getToken(SqlParser.K_PLAN, 0); }
	public TerminalNode K_PRAGMA() { return getToken(SqlParser.K_PRAGMA, 0); }
	public TerminalNode K_PRIMARY() { return getToken(SqlParser.K_PRIMARY, 0); }
	public TerminalNode K_QUERY() { return getToken(SqlParser.K_QUERY, 0); }
	public TerminalNode K_RAISE() { return getToken(SqlParser.K_RAISE, 0); }
	public TerminalNode K_RECURSIVE() { return getToken(SqlParser.K_RECURSIVE, 0); }
	public TerminalNode K_REFERENCES() { return getToken(SqlParser.K_REFERENCES, 0); }
	public TerminalNode K_REGEXP() { return getToken(SqlParser.K_REGEXP, 0); }
	public TerminalNode K_REINDEX() { return getToken(SqlParser.K_REINDEX, 0); }
	public TerminalNode K_RELEASE() { return getToken(SqlParser.K_RELEASE, 0); }
	public TerminalNode K_RENAME() { return getToken(SqlParser.K_RENAME, 0); }
	public TerminalNode K_REPLACE() { return getToken(SqlParser.K_REPLACE, 0); }
	public TerminalNode K_RESTRICT() { return getToken(SqlParser.K_RESTRICT, 0); }
	public TerminalNode K_RIGHT() { return getToken(SqlParser.K_RIGHT, 0); }
	public TerminalNode K_ROLLBACK() { return getToken(SqlParser.K_ROLLBACK, 0); }
	public TerminalNode K_ROW() { return getToken(SqlParser.K_ROW, 0); }
	public TerminalNode K_SAVEPOINT() { return getToken(SqlParser.K_SAVEPOINT, 0); }
	public TerminalNode K_SELECT() { return getToken(SqlParser.K_SELECT, 0); }
	public TerminalNode K_SET() { return getToken(SqlParser.K_SET, 0); }
	public TerminalNode K_TABLE() { return getToken(SqlParser.K_TABLE, 0); }
	/**
	 * K_TEMP and K_TEMPORARY are separate types; code that accepts either must test both getters.
	 */
	public TerminalNode K_TEMP() { return getToken(SqlParser.K_TEMP, 0); }
	public TerminalNode K_TEMPORARY() { return getToken(SqlParser.K_TEMPORARY, 0); }
	public TerminalNode K_THEN() { return getToken(SqlParser.K_THEN, 0); }
	public TerminalNode K_TO() { return getToken(SqlParser.K_TO, 0); }
	public TerminalNode K_TRANSACTION() { return getToken(SqlParser.K_TRANSACTION, 0); }
	public TerminalNode K_TRIGGER() { return getToken(SqlParser.K_TRIGGER, 0); }
	public TerminalNode K_UNION() { return getToken(SqlParser.K_UNION, 0); }
	public TerminalNode K_UNIQUE() { return getToken(SqlParser.K_UNIQUE, 0); }
	public TerminalNode K_UPDATE() { return getToken(SqlParser.K_UPDATE, 0); }
	public TerminalNode K_USING() { return getToken(SqlParser.K_USING, 0); }
	public TerminalNode K_VACUUM() { return getToken(SqlParser.K_VACUUM, 0); }
	public TerminalNode K_VALUES() { return getToken(SqlParser.K_VALUES, 0); }
	public TerminalNode K_VIEW() { return getToken(SqlParser.K_VIEW, 0); }
	public TerminalNode K_VIRTUAL() { return getToken(SqlParser.K_VIRTUAL, 0); }
	public TerminalNode K_WHEN() { return getToken(SqlParser.K_WHEN, 0); }
	public TerminalNode K_WHERE() { return getToken(SqlParser.K_WHERE, 0); }
	public TerminalNode K_WITH() { return getToken(SqlParser.K_WITH, 0); }
	public TerminalNode K_WITHOUT() { return getToken(SqlParser.K_WITHOUT, 0); }
	/**
	 * The parent and invoking state are passed straight to ParserRuleContext.
	 */
	public KeywordContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * The rule index comes from the SqlParser constant, and printed trees name this node by it.
	 */
	@Override public int getRuleIndex() { return SqlParser.RULE_keyword; }
	/**
	 * Only a ParseListener receives enterKeyword and exitKeyword; other listeners get nothing from
	 * this node.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterKeyword(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitKeyword(this);
	}
	/**
	 * A visitor that is not a ParseVisitor skips visitKeyword and visits the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitKeyword(this);
		else return visitor.visitChildren(this);
	}
}
