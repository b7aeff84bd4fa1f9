package t3.utils.columns;

/**
 * Horizontal alignment setting; NONE means no alignment has been chosen.
 */
enum Alignment {
    LEFT,
    RIGHT,
    /**
     * No alignment set.
     */
    NONE
}
