package app.utils.docsview;

/**
 * Every method has a default, so an implementation overrides only what it supports: unpaged,
 * unsorted, offsets of zero.
 */
public interface ViewOptions {

    default boolean isPaged() { return false; }
    default boolean isSorted() { return false; }
    default void reset() {  }

    default long getStartOffset() { return 0l; }
    default long getEndOffset() { return 0l; }
}
