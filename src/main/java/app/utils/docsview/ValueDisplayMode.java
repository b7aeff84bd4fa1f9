/*
 * Four display modes; ValueAsTextListener passes VALUE_AS_TEXT to the owner's onAdd.
 */
package app.utils.docsview;

public enum ValueDisplayMode {
    VALUE_AS_TEXT, VALUE, FIELD, FIELD_PATH
}
