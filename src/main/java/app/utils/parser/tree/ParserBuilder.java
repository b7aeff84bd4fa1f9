/*
 * Fluent wrapper that creates a Parser over a string or stream. Each setter changes the wrapped
 * parser at once and returns this builder, and getParser returns that same instance.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.ANTLRInputStream;

public final class ParserBuilder {
	private Parser parser;

	public ParserBuilder(String expression) {
		this(new ANTLRInputStream(expression));
	}

	public ParserBuilder(ANTLRInputStream inputStream) {
		this.parser = new Parser(inputStream);
		// Default error listeners are dropped, so errors are reported only through a listener
		// given to replaceErrorListener.
		this.parser.removeErrorListeners();
	}

	public ParserBuilder setBuildTree(boolean value) {
		parser.setBuildTree(value);
		return this;
	}

	public ParserBuilder setTraceEnabled(boolean value) {
		parser.setTraceEnabled(value);
		return this;
	}

	public ParserBuilder replaceErrorListener(ANTLRErrorListener value) {
		parser.removeErrorListeners();
		parser.addErrorListener(value);
		return this;
	}

	public Parser getParser() {
		return parser;
	}
}
