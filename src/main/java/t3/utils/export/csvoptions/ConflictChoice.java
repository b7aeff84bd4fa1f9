/*
 * Lists three choices, KEEP, SWITCH and CANCEL, with no fields or methods.
 */
package t3.utils.export.csvoptions;

public enum ConflictChoice {
    KEEP,
    SWITCH,
    CANCEL
}
