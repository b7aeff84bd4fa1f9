package app.eldanex.gui.index.util;

import org.bson.Document;

import app.eldanex.gui.index.model.IndexInfo;

/**
 * Helpers that recognise the _id_ index and clustered indexes, and a count threshold for
 * non-visible indexes.
 */
public class ClusteredIndexes {
    public static final Long THRESHOLD = 10L;


    /**
     * To verify if the number of indexes exceeds the threshold.
     *
     * @param numberOfNonVisibleIndexes the number of invisible indexes returned
     *                                  from the query
     * @return true if the number exceeds the threshold
     */
    public static boolean exceedsThreshold(long numberOfNonVisibleIndexes) {
        // The comparison is strict, so exactly 10 does not exceed the threshold and 11 does.
        return numberOfNonVisibleIndexes > THRESHOLD;
    }

    /**
     * Check if the specified indexInfo is the "_id_" index or a clustered index.
     * If it is, return true;
     * Otherwise, return false.
     * @param indexInfo the index being checked
     */
    public static boolean isIdOrClusteredIndex(IndexInfo indexInfo)
    {
        // A null indexInfo returns false; the type comparison is case-sensitive against
        // "Clustered".
        if(null != indexInfo && ("_id_".equals(indexInfo.getName()) || "Clustered".equals(indexInfo.getType())))
        {
            return true;
        }
        return false;
    }

    /**
     * Check the "name" and "clustered" fields to verify if the index is the "_id_" index or a clustered index.
     * @param index the index being checked
     * @return true if index is the desired index
     */
    public static boolean isIdOrClustered(Document index) {
        // index must not be null. getString and getBoolean throw ClassCastException if these
        // fields hold another type.
        if ("_id_".equals(index.getString("name"))) {
            return true;
        } else {
            // A missing or false "clustered" flag gives false.
            if (index.getBoolean("clustered") != null) return index.getBoolean("clustered").equals(true);
            else return false;
        }
    }

    /**
     * To verify if the index is the "clustered" index
     *
     * @param index the index being checked
     * @return true if index is the clustered index
     */
    public static boolean isClustered(Document index) {
        if (index.getBoolean("clustered") != null) {
            return index.getBoolean("clustered").equals(true);
        } else return false;
    }


}
