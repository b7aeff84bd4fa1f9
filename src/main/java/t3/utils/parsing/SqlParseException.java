package t3.utils.parsing;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;

/**
 * A statement of the SQL query tab that could not be parsed or translated. It keeps the SQL text
 * and the place of the fault (the offending token, or else the parse-tree node), so the editor can
 * put the caret there (getOffset).
 */
public class SqlParseException extends RuntimeException {
	private final String sql;
	/**
	 * Not final: setContext may fill it in after construction.
	 */
	private ParserRuleContext context;
	private final Token token;

	public SqlParseException(String sql, ParserRuleContext context, String message) {
		this(sql, context, null, message, null);
	}

	public SqlParseException(String sql, ParserRuleContext context, Throwable cause) {
		// cause must not be null; its message becomes this exception's message.
		this(sql, context, null, cause.getMessage(), cause);
	}

	public SqlParseException(String sql, ParserRuleContext context, Token token, String message, Throwable cause) {
		super(message, cause);
		this.sql = sql;
		this.context = context;
		this.token = token;
	}

	/**
	 * Points the error at the node it was raised for, when it is passed up from a deeper one.
	 */
	public void setContext(ParserRuleContext context) {
		// Only an empty context is filled, so the first one given is kept and later calls do
		// nothing.
		if (this.context == null) {
			this.context = context;
		}
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Character offset of the fault in the SQL text; 0 when nothing places it.
	 */
	public int getOffset() {
		// A start index below 0 means the token has no place in the text, as with tokens conjured
		// by error recovery, so the node's first token is tried next.
		if (token != null && token.getStartIndex() >= 0) {
			return token.getStartIndex();
		}
		if (context != null && context.getStart() != null && context.getStart().getStartIndex() >= 0) {
			return context.getStart().getStartIndex();
		}
		return 0;
	}
}
