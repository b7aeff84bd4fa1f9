/*
 * Wraps a token source and a FunctionContext parser, with error listeners silenced by default, and
 * lets a caller install one listener of its own.
 */
package app.utils.parser.tree;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.TokenStream;

/**
 * Wrapper for an expression parser
 */
public final class ExprParser {

    private FunctionContext parser;

    public ExprParser(String expr) {
        this(new ANTLRInputStream(expr));
    }

    public ExprParser(ANTLRInputStream input) {
        // The lexer's default listeners are removed here, so lexing errors are not printed to the
        // console.
        Parser lexer = new Parser(input);
        lexer.removeErrorListeners();
        TokenStream stream = new CommonTokenStream(lexer);
        parser = new FunctionContext(stream);
        parser.removeErrorListeners();
    }

    /**
     * A lexer passed in keeps whatever error listeners it already has; only the parser's are
     * removed.
     */
    public ExprParser(Parser lexer) {
        TokenStream stream = new CommonTokenStream(lexer);
        parser = new FunctionContext(stream);
        parser.removeErrorListeners();
    }

    /**
     * Replaces every parser listener with the given one, so calling this twice leaves only the
     * second listener.
     */
    public ExprParser withErrorListener(ANTLRErrorListener listener) {
        parser.removeErrorListeners();
        parser.addErrorListener(listener);
        return this;
    }

    public FunctionContext getParser() {
        return parser;
    }

}
