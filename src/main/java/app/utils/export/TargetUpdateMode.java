/*
 * The three choices for updating an export target. ExportOptions defaults to ASK_NEXT_TIME and
 * stores the constant name.
 */
package app.utils.export;

public enum TargetUpdateMode {
    ALWAYS_UPDATE,
    NEVER_UPDATE,
    ASK_NEXT_TIME
}
