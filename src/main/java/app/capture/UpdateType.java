/*
 * DataCapture.capture maps each constant to exactly one UpdateConverter.
 */
package app.capture;

public enum UpdateType {
    FieldRemove, FieldUpdate, FieldRename,
    ArrayFieldInsert, ArrayFieldRemove, ArrayFieldRename,
    Some, SomeQuery
}
