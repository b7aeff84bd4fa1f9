/*
 * Generates a shell script that runs a map-reduce command. buildScript writes a header comment,
 * then a quoted var declaration for each non-null variable, then the text from buildCommand.
 * buildCommand emits map, reduce, finalize and scope as verbatim var declarations that the command
 * references by name. It then builds the out document from the out action and adds query, sort,
 * limit and any leftover parameters as fields of a db.runCommand call.
 */
package t3.utils.mapreduce;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.Document;

import app.utils.AppInfo;
import app.utils.MongoUtils;

/**
 * Builds the shell script of a map/reduce job
 */
public class MapReduceScriptBuilder {
    protected final static String INDENT = "    ";

    /**
     * Taken from the platform, so the script's line endings depend on the operating system.
     */
    protected final String newline;

    final MapReduceScriptParser context;


    public MapReduceScriptBuilder(MapReduceScriptParser context) {
        this.context = context;

        this.newline = System.getProperty("line.separator");
    }

    /**
     * Gets the javascript code
     */
    public String buildScript(Map parameters, Map variables) {


        // Header comment naming the edition from AppInfo, followed by a blank line.
        StringBuilder function = new StringBuilder()
                .append("// *** Example Corp, ")
                .append(AppInfo.getEditionName())
                .append(": MapReduce Job ****")
                .append(newline)
                .append(newline);

        // if out is inline, no need to set it
        if ( parameters != null && parameters.get(MapReduceKeys.OUT_ACTION) == MapReduceOutAction.INLINE ) {
            // Inline output has no target collection, so these variables are dropped from the
            // caller's own map before being written.
            variables.remove(MapReduceKeys.OUT);
            variables.remove(MapReduceKeys.SHARDED);
            variables.remove(MapReduceKeys.NON_ATOMIC);
        }
        else if ( parameters != null && parameters.get(MapReduceKeys.OUT_ACTION) == MapReduceOutAction.REPLACE ) {
        	// For replace only nonAtomic is dropped; out and sharded are still written.
        	variables.remove(MapReduceKeys.NON_ATOMIC);
        }

        // do variables
        if (variables != null) {
            // Keys are treated as Strings; null values are skipped here, and formatVariable also
            // skips empty ones.
            variables.forEach((BiConsumer<String, Object>) (k, v) -> {
                if ( v != null )
                    function.append(formatVariable(k, v, true));
            });
        }

        // do parameters
        if (parameters != null) {
        	function.append(buildCommand(parameters));
        	function.append(newline);
        }

        return function.toString();
    }

    protected String formatVariable ( String name, Object value, boolean quote ) {
    	String retval = "";

    	// Returns an empty string for null or empty values, so nothing is declared.
    	if (value == null || value.toString().isEmpty() ) {
    		return retval;
    	}

        StringBuilder var = new StringBuilder();
        var.append("// Variable for ").append(name).append(newline);
        var.append("var ").append( variableName(name) ).append(" = ");
        // Quoted values are ECMAScript-escaped string literals, e.g. limit 5 gives var
        // <prefix>limit = "5";. Unquoted values go in verbatim so function source stays
        // executable.
        if (quote) {
            var.append("\"").append(StringEscapeUtils.escapeEcmaScript(value.toString())).append("\";").append(newline).append(newline);
        }
        else {
            var.append(value).append(";").append(newline).append(newline);
        }

        return var.toString();
    }

    /**
     * The same prefix is used for each declaration and each reference, so they match.
     */
    private String variableName( String key ) {
    	return "__examplecorp_" + key;
    }

    public String buildCommand (Map parameters) {
    	// Works on a copy so the caller's map is untouched; each handled key is removed so the
    	// final loop sees only leftovers.
    	Map<String, Object> parameters1 = new HashMap<>(parameters);
    	StringBuilder function = new StringBuilder();
	    StringBuilder mapReduce = new StringBuilder();
        mapReduce.append(newline);

        // This entry must be present, since toString is called on it before nullToEmpty.
        mapReduce.append(INDENT).append(MapReduceKeys.MAP_REDUCE).append(": \"")
        		.append(StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(parameters1.get(MapReduceKeys.MAP_REDUCE).toString())))
			    .append("\",") .append(newline);
		parameters1.remove(MapReduceKeys.MAP_REDUCE);

		// This order fixes the declaration order; each present key gets a verbatim var and a field
		// that references it.
		List< String > functions = Arrays.asList(MapReduceKeys.MAP, MapReduceKeys.REDUCE, MapReduceKeys.FINALIZE, MapReduceKeys.SCOPE);
		functions.forEach((key) -> {
			if (parameters1.containsKey(key)) {
				function.append(formatVariable(key, parameters1.get(key), false));
				mapReduce.append(INDENT).append(key).append(": ").append(variableName(key)).append(",").append(newline);
				parameters1.remove(key);
			}
		});

		Document outDoc = new Document();
		// Inline gives {inline: 1}; any other action gives {<key>: collection or ""}, e.g. MERGE
		// with out "res" gives {merge: "res"}; no action leaves the document empty.
		if (parameters1.get(MapReduceKeys.OUT_ACTION) == MapReduceOutAction.INLINE) {
			outDoc.put(MapReduceOutAction.INLINE.toString(), 1);
		}
		else {
			MapReduceOutAction action = (MapReduceOutAction) parameters1.get(MapReduceKeys.OUT_ACTION);
			if (action != null) {
				String collection = (String)parameters1.get(MapReduceKeys.OUT);
				outDoc.put(action.toString(), Strings.nullToEmpty(collection));
			}
		}

		if (parameters1.containsKey(MapReduceKeys.DB)) {
			outDoc.put(MapReduceKeys.DB, parameters1.get(MapReduceKeys.DB).toString());
			parameters1.remove(MapReduceKeys.DB);
		}

		// sharded is parsed from its text, so "true" or Boolean.TRUE both work; nonAtomic must
		// already be a Boolean.
		if (parameters1.get(MapReduceKeys.OUT_ACTION) == MapReduceOutAction.REDUCE ||
			parameters1.get(MapReduceKeys.OUT_ACTION) == MapReduceOutAction.MERGE) {
			Object sharded = parameters1.get(MapReduceKeys.SHARDED);
			if (sharded != null) {
				outDoc.put(MapReduceKeys.SHARDED, Boolean.parseBoolean(sharded.toString()));
			}
			Boolean nonAtomic = (Boolean)parameters1.get(MapReduceKeys.NON_ATOMIC);
			if ( nonAtomic != null ) {
				outDoc.put(MapReduceKeys.NON_ATOMIC, nonAtomic);
			}
		}
		// Removed whatever the action, so they never reach the quoted leftovers.
		parameters1.remove(MapReduceKeys.OUT_ACTION);
		parameters1.remove(MapReduceKeys.DB);
		parameters1.remove(MapReduceKeys.NON_ATOMIC);
		parameters1.remove(MapReduceKeys.SHARDED);

		// The out field is always written, even as an empty document.
		mapReduce.append(INDENT).append(MapReduceKeys.OUT).append(": ").append(MongoUtils.toShellJson(outDoc)).append(",").append(newline);
		parameters1.remove(MapReduceKeys.OUT);

		// Query and sort are inserted unescaped, so they must already be shell expressions.
		List< String > definedVariables = Arrays.asList(MapReduceKeys.QUERY, MapReduceKeys.SORT);
		definedVariables.forEach((key) -> {
			if (parameters1.containsKey(key)) {
				mapReduce.append(INDENT).append(key).append(": ").append(parameters1.get(key)).append(",").append(newline);
				parameters1.remove(key);
			}
		});

		if (parameters1.containsKey(MapReduceKeys.LIMIT)) {
			mapReduce.append(INDENT).append(MapReduceKeys.LIMIT).append(": ").append(parameters1.get(MapReduceKeys.LIMIT).toString()).append(",").append(newline);
			parameters1.remove(MapReduceKeys.LIMIT);
		}

    	// Leftovers become quoted, escaped strings in HashMap order; values must be non-null.
    	parameters1.forEach((key, value) -> {
    		mapReduce.append(INDENT).append(key).append(": \"")
    			.append(StringEscapeUtils.escapeEcmaScript(value.toString()))
    			.append("\",").append(newline);
    	});


    	function.append("db.runCommand({ ")
    		.append(mapReduce.toString())
    		.append(" });");

    	return function.toString();
    }
}
