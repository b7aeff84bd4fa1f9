/*
 * Runs MapReduce jobs against MongoDB connections and converts between scripts, option maps and
 * server commands. mapReduce wraps its inputs in a MapReduceJob and starts it on a thread with a
 * refresh task for the listener. preview rewrites the map function so each emit records its
 * source, then runs an inline job through a MapReducePreviewListener. buildCommand is where an
 * option map becomes a mapReduce command, checking output action, output collection and limit.
 * Validators return null when input is accepted, else a message.
 */
package t3.utils.mapreduce;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.MongoUtils;
import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;
import t3.utils.datefilter.ParseException2;
import t3.utils.mongo.MongoResult;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.parser.tree.FormulaCompiler;
import t3.utils.task.TaskRunner;

public class ScriptRunnerImpl implements ScriptRunner {
		
	/**
	 * Never reassigned in this class, so the three function validators return null without
	 * compiling anything.
	 */
	private static boolean skipValidation = true;
	
	/**
	 * Runs collStats and throws if it fails; true only when the sharded key is present and true.
	 */
	final boolean isSharded(Connection3 c, String database, String collection) {
		Document cmd = new Document("collStats", collection);
		Document stats = c.getDatabase2(database).runCommand(cmd);
		if (!MongoResult.isOk(stats)) {
			throw new IllegalStateException("Cannot query collStats for checking sharded."
					+ " Command result: " + MongoUtils.toShellJson(stats));
		}
		return stats.containsKey("sharded") && stats.getBoolean("sharded");
	}
	
	@Override
	public void mapReduce(Connection3 c, String database, String collection, 
			String mapFunction, String reduceFunction, Map optionsMap, 
			MapReduceListener listener) {
		// Null options become an immutable empty map.
		Map options = optionsMap != null ? optionsMap : Collections.emptyMap();
		MapReduceJob j = new MapReduceJob(this, collection, mapFunction, reduceFunction, options, c, database, listener);
		TaskRunner.startThread(j, null, new ListenerRefreshTask(this, listener));
	}
	
	@Override
	public void preview(Connection3 c, String database, String collection, 
			String mapFunction, Map options,
			MapReduceListener listener, boolean showSourceDocument) {
		// Servers below 3.2 get an error with syntaxError true, and no job is started.
		if (!c.isEffectiveVersionOrLater(ServerVersion.ofMajorMinor(3, 2))) {
			listener.onError(new Exception("map() preview is not supported for MongoDB versions < 3.2."), true);
			return;
		}
		try {
			// Alters the caller's map: finalize, reduce and out are removed and output is forced
			// inline, so results come back in the command reply.
			options.remove("finalize");
			options.remove("reduce");
			options.remove("out");
			options.put("outAction", MapReduceOutAction.INLINE);
			// The prefix replaces emit with a wrapper that emits a key holding _id, the whole
			// document, key, value and a random uuid, with an empty value; the random uuid makes
			// each emitted key distinct, so emits are not grouped. The suffix restores emit.
			String rewritten = MapFunctionRewriter.decorate(mapFunction, 
				"var _____original_emit_MC_preview = emit;" +
				"var _____id_MC_preview = this._id;" + 
				"var _____doc_MC_preview = this;" + 
				"emit = function (key, value) {" + 
				"_____original_emit_MC_preview({" + 
				"_id: _____id_MC_preview," + 
				"source_document:_____doc_MC_preview,key:key,value:value,uuid:Math.random()}, {});" + 
				"};\n",
				"\nemit = _____original_emit_MC_preview;");
			// Reduce just returns an empty object.
			String reduceFunction = "function (key, values) { return {}; }";
			options.put("map", rewritten);
			options.put("reduce", reduceFunction);
			mapReduce(c, database, collection, rewritten, reduceFunction, 
				options, new MapReducePreviewListener(this, listener, showSourceDocument));
		} catch (Exception e) {
			Logger.error(e);
			listener.onError(e, true);
		}
	}

	@Override
	public String validateSyntax(String script) {
		try {
			// Parses in non-strict mode; a parse error yields its message, or a fixed text when
			// the message is null.
			new ExtendedJsonParser().parseSimple(script, false);
		} catch (ParseException2 e) {
			return e.getMessage() != null ? e.getMessage() : "Parsing error";
		}
		return null;
	}

	@Override
	public String validateMapFunction(String fun) {
		if (skipValidation) {
			return null;
		}
		FormulaCompiler compiler = new FormulaCompiler(fun);
		if (!compiler.isValid()) {
			return "Invalid map function: " + String.join(", ", compiler.getErrors());
		}
		// A map function must declare no parameters, while reduce and finalize must declare
		// exactly two.
		if (compiler.getVariables().size() > 0) {
			return "map function should expect no arguments";
		}
		return null;
	}
	
	@Override
	public String validateReduceFunction(String fun) {
		if (skipValidation) {
			return null;
		}
		FormulaCompiler compiler = new FormulaCompiler(fun);
		if (!compiler.isValid()) {
			return "Invalid reduce function: " + String.join(", ", compiler.getErrors());
		}
		if (compiler.getVariables().size() != 2) {
			return "reduce function should expect 2 arguments: 'key' & 'values'";
		}
		return null;
	}
	
	@Override
	public String validateFinalizeFunction(String fun) {
		if (skipValidation) {
			return null;
		}
		FormulaCompiler compiler = new FormulaCompiler(fun);
		if (!compiler.isValid()) {
			return "Invalid finalize() function: " + String.join(", ", compiler.getErrors());
		}
		if (compiler.getVariables().size() != 2) {
			return "Invalid finalize() function: Should expect two arguments.";
		}
		return null;
	}
	
	/**
	 * Transforms the given settings into a MapReduce command.
	 * @throws IllegalArgumentException if settings are invalid
	 */
	static Document buildCommand(String collection, String mapFunction, String reduceFunction, Map options) {
		
		// Parses the string form of an option as extended JSON into a Document; for example, query
		// "{a: 1}" gives {a: 1}, and parse errors become IllegalArgumentException.
		Function<String, Document> optionDoc = k -> {
			try {
				String json = options.get(k).toString();
				return DocumentConverter.toDocument(
						new ExtendedJsonParser().parseSimple(json, false));
			} catch (ParseException2 e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		};
		
		Document cmd = new Document("mapReduce", collection);
		cmd.put("map", mapFunction);
		cmd.put("reduce", reduceFunction);
		
		Document out = new Document();
		final MapReduceOutAction action = (MapReduceOutAction) options.get("outAction");
		if (action == null) {
			throw new IllegalArgumentException("Output action must be specified: inline, merge, reduce, replace");
		}
		// INLINE gives out {inline: 1}; other actions give {<action>: collection} plus db when
		// set, for example out "res" and db "x" give {<action>: "res", db: "x"}.
		if (action == MapReduceOutAction.INLINE) {
			out.put("inline", 1);
		} else {
			final String outCollection = (String) options.get("out");
			if (outCollection == null || outCollection.isEmpty()) {
				throw new IllegalArgumentException("Output collection must be specified");
			}
			out.put(action.toString(), outCollection);		
			
			if (options.containsKey("db")) {
				out.put("db", options.get("db").toString());
			}
			// sharded and nonAtomic go into out only for MERGE and REDUCE.
			if (action == MapReduceOutAction.MERGE || action == MapReduceOutAction.REDUCE) {
				Boolean sharded = (Boolean) options.get("sharded");
				if (sharded != null) {
					out.put("sharded", sharded);
				}
				Boolean nonAtomic = (Boolean) options.get("nonAtomic");
				if (nonAtomic != null) {
					out.put("nonAtomic", nonAtomic);
				}
			}
		}
		cmd.put("out", out);
		
		if (options.containsKey("query")) {
			cmd.put("query", optionDoc.apply("query"));
		}
		if (options.containsKey("finalize")) {
			// finalize is passed as its string form.
			cmd.put("finalize", options.get("finalize").toString());
		}
		if (options.containsKey("sort")) {
			cmd.put("sort", optionDoc.apply("sort"));
		}
		if (options.containsKey("scope")) {
			cmd.put("scope", optionDoc.apply("scope"));
		}
		if (options.containsKey("limit")) {
			int limit;
			// An Integer is used directly; other values go through Integer.decode, so "0x10" gives
			// 16 and "abc" is rejected.
			try {
				limit = (int) options.get("limit");
			} catch (ClassCastException e) {
				try {
					limit = Integer.decode(options.get("limit").toString());
				} catch (NumberFormatException e1) {
					throw new IllegalArgumentException("Invalid 'limit' object");
				}
			}
			// Zero and negative limits are rejected.
			if (limit <= 0) {
				throw new IllegalArgumentException("Limit must be positive");
			}
			cmd.put("limit", limit);
		}
		return cmd;
	}
	
	@Override
	public String serialize(Map variables, Map options) {
		return new MapReduceScriptBuilder(new MapReduceScriptParser()).buildScript(variables, options);
	}

	@Override
	public Map parseOptions(String script) {
		// Uses the same parsing as MapReduceScriptParser.parse.
		return MapReduceScriptParser.parse(script);
	}
	
	
}
