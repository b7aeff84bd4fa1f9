package app.utils;

/**
 * Defines which transformations the decoder will do on the output
 */
public enum OutputMode {

	/**
	 * No extra processing.
	 */
	NONE,
	/**
	 * A nested field is named by its full path.
	 */
	FIELD_WITH_FULL_PATHNAME,
	/**
	 * A nested field is named by its own name only.
	 */
	FIELD_VALUE_ONLY,
	/**
	 * Binary values are cut off from the output.
	 */
	CUT_OFF_BINARY_BLOBS,

    /**
     * Output for a sort clause.
     */
    SORT_CLAUSE
}
