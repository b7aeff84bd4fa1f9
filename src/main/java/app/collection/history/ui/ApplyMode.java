package app.collection.history.ui;

/**
 * How a choice is applied.
 *
 */
enum ApplyMode {

    /**
     * Apply to all at once.
     */
    APPLY_TO_ALL,

    /**
     * Decide one by one.
     */
    ONE_BY_ONE;

}
