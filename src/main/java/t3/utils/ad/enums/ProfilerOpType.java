/*
 * Profiler operation kinds, each carrying a lowercase label that toString returns and fromString
 * matches.
 */
package t3.utils.ad.enums;

public enum ProfilerOpType {
    OP_NONE("none"),
    OP_UPDATE("update"),
    OP_INSERT("insert"),
    OP_QUERY("query"),
    OP_GETMORE("getmore"),
    OP_REMOVE("remove"),
    OP_KILLCURSORS("killcursors"),
    OP_SLOW("slow"),
    OP_ALL("all");

    /**
     * Distinct from the inherited name(): OP_GETMORE.name is "getmore", while OP_GETMORE.name() is
     * "OP_GETMORE".
     */
    public final String name;

    ProfilerOpType(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches the label exactly, with case counting, and returns null for a null or unknown label,
     * unlike ObjectIdType.from.
     */
    public static ProfilerOpType fromString(final String name) {
        if (name == null) {
            return null;
        }
        for (final ProfilerOpType op : ProfilerOpType.values()) {
            if (name.compareTo(op.name) == 0) {
                return op;
            }
        }
        return null;
    }
}
