package app.utils.schema;

/**
 * References the lexical structure around the cursor position only<br>
 * based on the available token stream.
 */
public enum LexState {
	/**
	 * lexStateAt returns this for an empty stream with no left token.
	 */
	Unknown,
	Code,
	SingleLineComment,
	MultiLineComment,
	TerminatedSingleQuoteStringLiteral,
	UnterminatedSingleQuoteStringLiteral,
	TerminatedDoubleQuoteStringLiteral,
	UnterminatedDoubleQuoteStringLiteral
}
