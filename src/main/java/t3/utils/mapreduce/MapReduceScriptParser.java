/*
 * Turns a MapReduce shell script into an options map by parsing it, walking it with a
 * MapReduceCommandVisitor and returning buildOptions. Syntax errors are only logged, so a partly
 * parsed script still yields the options found.
 */
package t3.utils.mapreduce;

import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.ExprParser;
import app.utils.parser.tree.FunctionContext;

/**
 * MapReduce shell script parser.
 *
 */
public class MapReduceScriptParser {

	public static final String DEFAULT_PREFIX = "__3tsoftwarelabs_";
	/**
	 * Variables whose names start with either entry are read as options by buildOptions, with the
	 * prefix removed.
	 */
	static final List<String> PREFIXES = List.of(DEFAULT_PREFIX, "__3t_mongochef_");
		
	/**
	 * Parses a MapReduce script into its options.
	 */
	public static Map parse(String script) {
		ExprParser p = new ExprParser(script);
		FunctionContext ctx = p.getParser();
		MapReduceCommandVisitor handler = new MapReduceCommandVisitor(
				new MapReduceScriptParser(), script);
		ParseTreeWalker walker = ParseTreeWalker.DEFAULT;
		walker.walk(handler, ctx.program());
		if (ctx.getNumberOfSyntaxErrors() > 0) {
			Logger.warn("Syntax errors: " + ctx.getNumberOfSyntaxErrors());
		}
		return handler.buildOptions();
	}
	
}
