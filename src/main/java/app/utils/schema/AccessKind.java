/*
 * Labels the enclosing scope that CompletionCursor finds as either a call or an index access.
 */
package app.utils.schema;

public enum AccessKind {
    FunctionCall, IndexAccess;
}
