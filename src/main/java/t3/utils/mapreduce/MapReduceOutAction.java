/*
 * Lists the output modes of a map-reduce job. Each mode pairs a command key with help text. The
 * key is both what toString returns and what fromString matches.
 */
package t3.utils.mapreduce;

public enum MapReduceOutAction {

    INLINE(
            "inline",
            "Perform the map-reduce operation in memory and return the result. " +
                    "Nothing will be modified MongoDB constraint: The result must fit within the maximum size of a BSON document."
    ),

    REPLACE(
            "replace",
            "Replace the contents of output collection if it exists"
    ),

    MERGE(
            "merge",
            "Merge the new result with the existing result if the output collection already exists. " +
                    "If an existing document has the same key as the new result, overwrite that existing document."

    ),

    REDUCE(
            "reduce",
            "Merge the new result with the existing result if the output collection already exists. " +
                    "If an existing document has the same key as the new result, apply the reduce function to " +
                    "both the new and the existing documents and overwrite the existing document with the result."

    );

    private final String key;
    private final String help;

    MapReduceOutAction(String key, String help) {
        this.key = key;
        this.help = help;
    }

    public String getHelp() {
        return help;
    }

    /**
     * MapReduceScriptBuilder uses this key as the field name of the out document, e.g. REPLACE
     * with collection "res" gives {replace: "res"}.
     */
    @Override
    public String toString() {
        return key;
    }

    /**
     * Matches keys exactly and case-sensitively; an unknown or null value yields null.
     */
    public static MapReduceOutAction fromString(String val) {
        for (MapReduceOutAction action : MapReduceOutAction.values()) {
            if (action.key.equals(val)) {
                return action;
            }
        }
        return null;
    }
}
