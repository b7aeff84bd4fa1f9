package t3.utils.parsing;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

/**
 * Error strategy of the SQL parser: recovers like the default one (so a statement being typed
 * still parses for completion), and keeps the first syntax error, with the SQL text, as a
 * SqlParseException for the callers that must reject the statement.
 */
public class SyntaxErrorHandler extends DefaultErrorStrategy {
	private final String sql;
	private SqlParseException firstError;

	public SyntaxErrorHandler(String sql) {
		this.sql = sql;
	}

	@Override
	public void reportError(Parser recognizer, RecognitionException e) {
		// This check must come before super, which enters recovery mode. Once in recovery,
		// follow-on errors are not recorded, and only the first error is kept.
		if (!inErrorRecoveryMode(recognizer) && firstError == null) {
			// Some recognition errors carry no offending token, so the current token stands in.
			Token token = e.getOffendingToken() != null ? e.getOffendingToken() : recognizer.getCurrentToken();
			// The context comes from a Parser here, so it is a ParserRuleContext.
			firstError = new SqlParseException(sql, (ParserRuleContext) e.getCtx(), token,
					"Syntax error near " + describe(token), e);
		}
		super.reportError(recognizer, e);
	}

	@Override
	protected void reportUnwantedToken(Parser recognizer) {
		if (!inErrorRecoveryMode(recognizer) && firstError == null) {
			Token token = recognizer.getCurrentToken();
			firstError = new SqlParseException(sql, recognizer.getContext(), token,
					"Syntax error: unexpected " + describe(token), null);
		}
		super.reportUnwantedToken(recognizer);
	}

	@Override
	protected void reportMissingToken(Parser recognizer) {
		if (!inErrorRecoveryMode(recognizer) && firstError == null) {
			Token token = recognizer.getCurrentToken();
			firstError = new SqlParseException(sql, recognizer.getContext(), token,
					"Syntax error: missing " + getExpectedTokens(recognizer).toString(recognizer.getVocabulary())
					+ " at " + describe(token), null);
		}
		super.reportMissingToken(recognizer);
	}

	private String describe(Token token) {
		if (token == null || token.getType() == Token.EOF) {
			return "end of statement";
		}
		// ANTLR columns start at 0 and are shown here from 1, so position 0 reads as column 1.
		return "'" + token.getText() + "' (line " + token.getLine() + ", column " + (token.getCharPositionInLine() + 1) + ")";
	}

	/**
	 * The first syntax error met while parsing, or null when the text parsed cleanly.
	 */
	public SqlParseException getFirstError() {
		return firstError;
	}
}
