/*
 * Decorates a function's source text: it prefixes a variable declaration so the function parses
 * where MapFunctionDecorator looks for it, walks the parse tree with that decorator, and removes
 * the prefix from the result.
 */
package t3.utils.mapreduce;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.FunctionContext;

public class MapFunctionRewriter {

    public static String decorate(String functionSource, String prologue, String epilogue) {
        // the function is parsed as the initializer of a variable declaration
        String mapFunctionVarDecl = "var mapFunction = ";

        String fullSource = mapFunctionVarDecl + functionSource;

        ExprParser parser = new ExprParser(fullSource);

        FunctionContext parserCtx = parser.getParser();

        MapFunctionDecorator listener = new MapFunctionDecorator(fullSource, prologue, epilogue);

        ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
        walker.walk(listener, parserCtx.program());

        // Syntax errors are only logged; decoration is still attempted.
        if (parserCtx.getNumberOfSyntaxErrors() > 0) {
            Logger.warn("Syntax errors: " + parserCtx.getNumberOfSyntaxErrors());
        }

        String decorated = listener.getDecoratedSource();
        // The prefix is cut off by its length (18 characters); null means no function matched.
        return decorated != null ? decorated.substring(mapFunctionVarDecl.length()) : null;
    }
}
