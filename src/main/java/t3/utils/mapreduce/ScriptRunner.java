/*
 * Operations for running and previewing MapReduce jobs through a listener, checking functions and
 * script syntax, and converting between scripts and option maps.
 */
package t3.utils.mapreduce;

import java.util.Map;

import app.utils.connman.Connection3;

public interface ScriptRunner {

	void mapReduce(Connection3 c, String database, String collection, 
			String mapFunction, String reduceFunction, Map optionsMap,
			MapReduceListener listener);

	void preview(Connection3 c, String database, String collection, String mapFunction,
			Map options, MapReduceListener listener, boolean showSourceDocument);

	/**
	 * In ScriptRunnerImpl these checks return null when the input is accepted and an error message
	 * otherwise.
	 */
	String validateMapFunction(String fun);

	String validateReduceFunction(String fun);

	String validateFinalizeFunction(String fun);

	String validateSyntax(String script);

	/**
	 * Serialize so-called variables and options into MapReduce script.
	 */
	String serialize(Map variables, Map options);

	Map parseOptions(String script);

}
