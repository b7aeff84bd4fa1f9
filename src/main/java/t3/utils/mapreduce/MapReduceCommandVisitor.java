/*
 * Tree listener that collects MapReduce settings from a parsed shell script. During the walk, each
 * function call fills options. A db.runCommand call contributes the keys of its object literal. A
 * call for which a mapReduce collection is found contributes its positional map, reduce and
 * options-object arguments. buildOptions then merges prefixed variables and these options, drops
 * blank values, converts the result and flattens an out sub-document.
 */
package t3.utils.mapreduce;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.ParserRuleContext;
import org.pmw.tinylog.Logger;

import app.utils.parser.tree.ObjectLiteralExpressionContext;
import app.utils.parser.tree.ArgumentsExpressionContext;
import app.utils.parser.tree.QueryEvaluator;

public class MapReduceCommandVisitor extends QueryEvaluator {

	/**
	 * Filled only during the tree walk, so buildOptions gives complete results only after the
	 * walk.
	 */
	protected Map options = new HashMap();
	
	final MapReduceScriptParser parser;
	
	
	public MapReduceCommandVisitor(MapReduceScriptParser parser, String input) {
		super(input);
		this.parser = parser;
	}
	
	public Map buildOptions() {
		HashMap opts = new HashMap();
		// Only variables whose names start with one of PREFIXES are kept, under the name with that
		// prefix removed; options are added afterwards, so they win on equal keys.
		variables.forEach((BiConsumer<String, ParserRuleContext>) (k, v) -> {
			Optional<String> prefix = MapReduceScriptParser.PREFIXES.stream().filter(p -> k.startsWith(p)).findAny();
			if (prefix.isPresent() && v != null && !v.toString().trim().isEmpty()) {
				opts.put(k.substring(prefix.get().length()), v);
			}
		});
		options.forEach((k, v) -> {
			if (v == null || v.toString().trim().isEmpty()) {
				return;
			}
			opts.put(k, v);
		});
		Map converted = convertMap(opts);
		
		// An out object such as {replace: "res", db: "x"} is flattened: the key that
		// MapReduceOutAction.fromString recognizes sets outAction and moves its value to out, and
		// other keys such as db are copied unquoted.
		if (converted.containsKey("out")) {
			Object outObj = converted.get("out");
			if (outObj instanceof Map) {
				Map outMap = (Map) outObj;
				converted.remove("out");
				outMap.forEach((BiConsumer<String, Object>) (k, v) -> {
					String key = unquote(k);
					if (MapReduceOutAction.fromString(key) != null) {
						converted.put("outAction", MapReduceOutAction.fromString(key));
						key = "out";
					}
					converted.put(key, v);
				});
			}
		}
		// Unquotes out whether it came directly or from the flattened object.
		if (converted.containsKey("out")) {
			converted.put("out", unquote(converted.get("out")));
		}
		return converted;
	}
	
	@Override
	protected void visitFunctionCall(ArgumentsExpressionContext opt) {
		super.visitFunctionCall(opt);
		// The match is on the exact source text of the callee.
		if (opt.expression().getText().equals("db.runCommand")) {
			handleRunCommand(opt);
		} else {
			// Other calls count only when extractCollectionName finds a mapReduce collection,
			// which is then stored under mapReduce.
			Object mapReduceFunctionBody = findMapReduceOption(opt);
			if (mapReduceFunctionBody == null) {
				return;
			}
			options.put("mapReduce", mapReduceFunctionBody);
			// Arguments are positional: first map, second reduce, third an options object whose
			// keys are merged in.
			List<?> args = expandCallArgs(opt);
			if (args.size() > 0) {
				options.put("map", args.get(0));
			}
			if (args.size() > 1) {
				options.put("reduce", args.get(1));
			}
			if (args.size() > 2) {
				// A third argument that is not an object literal is logged and ignored.
				if (args.get(2) instanceof ObjectLiteralExpressionContext) {
					final Map objectKeys = parseObject((ObjectLiteralExpressionContext) args.get(2));
					options.putAll(objectKeys);
				} else {
					Logger.error("was expecting object, got " 
							+ resolveValue((ParserRuleContext) args.get(2)));
				} 
			}
		}
	}

	public Object findMapReduceOption(ArgumentsExpressionContext opt) {
		return extractCollectionName(opt, "mapReduce");
	}
	
	protected void handleRunCommand(ArgumentsExpressionContext opt) {
		if (opt.arguments() == null) {
			Logger.warn("db.mapReduce() - Empty call: " + resolveValue(opt));
			return;
		}
		List<?> args = expandCallArgs(opt);
		// Only the first argument of runCommand is read.
		ParserRuleContext arg0 = (ParserRuleContext) args.get(0);
		if (arg0 instanceof ObjectLiteralExpressionContext) {
			options.putAll(parseObject((ObjectLiteralExpressionContext) arg0));
			// These two values are resolved to unquoted strings; other values remain parse nodes
			// until convertMap runs in buildOptions.
			List.of("mapReduce", "inputDB").forEach(k -> {
				Object o = options.get(k);
				if (o instanceof ParserRuleContext) {
					options.put(k, unquote(resolveValue((ParserRuleContext) o)));
				}
			});
		} else {
			Logger.warn("Unexpected option in db.runCommand: object literal expected");
			Logger.warn(arg0.getClass());
		}
	}
	
}
