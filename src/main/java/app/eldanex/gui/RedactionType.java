/*
 * Pairs a plain and a redacted constant for four items, plus ALL.
 */
package app.eldanex.gui;

enum RedactionType {

    ADDITIONAL_INFO,
    ADDITIONAL_INFO_REDACTED,
    COLLECTION,
    COLLECTION_REDACTED,
    DATABASE,
    DATABASE_REDACTED,
    SERVER,
    SERVER_REDACTED,
    ALL;
}
