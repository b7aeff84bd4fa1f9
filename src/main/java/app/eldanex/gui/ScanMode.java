/*
 * The three hint modes the index hint panel can hold in its hintType.
 */
package app.eldanex.gui;

enum ScanMode {
    COLLECTION_SCAN,
    INDEX_NAME,
    INDEX_SPEC_DOC;
}
