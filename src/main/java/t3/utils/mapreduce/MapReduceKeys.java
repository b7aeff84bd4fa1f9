/*
 * String keys for the parameter and variable maps; MapReduceScriptBuilder writes most of them as
 * field names of the generated command.
 */
package t3.utils.mapreduce;

public class MapReduceKeys {
	public final static String MAP_REDUCE = "mapReduce";
	public final static String MAP = "map";
	public final static String REDUCE = "reduce";
	public final static String FINALIZE = "finalize";
	public final static String SCOPE = "scope";
	public final static String QUERY = "query";
	public final static String SORT = "sort";
	public final static String LIMIT = "limit";
	public final static String OUT = "out";
	public final static String DB = "db";
	public final static String SHARDED = "sharded";
	public final static String NON_ATOMIC = "nonAtomic";
	public final static String INPUT_DB = "inputDB";

	/**
	 * Its value is a MapReduceOutAction, compared by identity and cast by the builder.
	 */
	public final static String OUT_ACTION = "outAction";

	private MapReduceKeys () {
	}
}
