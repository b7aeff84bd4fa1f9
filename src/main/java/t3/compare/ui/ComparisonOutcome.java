package t3.compare.ui;

/**
 * Outcome of comparing a pair of collections.
 */
public enum ComparisonOutcome {
    DIFFERING,
    SOURCE_ONLY,
    TARGET_ONLY,
    MATCH_FIELDS,
    FIELDS_EXCLUDED,
    NO_DIFF,
}
