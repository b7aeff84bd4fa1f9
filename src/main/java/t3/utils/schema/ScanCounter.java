package t3.utils.schema;

/** Counts nodes created during a merge so a scan can be capped at a limit. */
class ScanCounter {
    /**
     * Maximum number of new schema nodes; counting stops the merge once count reaches it.
     */
    int limit;
    int count;
}
