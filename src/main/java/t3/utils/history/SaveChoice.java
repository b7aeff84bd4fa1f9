/*
 * Lists the three save choices: SAVE, SAVE_AS and CANCEL.
 */
package t3.utils.history;

public enum SaveChoice {
    SAVE,
    SAVE_AS,
    CANCEL;
}
