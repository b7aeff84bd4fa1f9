/*
 * Four constants naming a choice of documents: all, first, last or random.
 */
package app.document2;

public enum DocumentSelection {
    ALL_DOCS,
    FIRST_DOCS,
    LAST_DOCS,
    RANDOM_DOCS
}
