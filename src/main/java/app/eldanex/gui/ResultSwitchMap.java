/*
 * Lookup array indexed by UnsavedChangesChoice ordinal: SAVE gives 1, DISCARD 2, DISCARD_ALL 3,
 * CANCEL 4, and any other constant 0.
 */
package app.eldanex.gui;

import t3.utils.gui.dialogs.UnsavedChangesChoice;

/* Maps save choices to switch case numbers */
class ResultSwitchMap {

    static final int[] SAVE_CHOICE_CASES = new int[UnsavedChangesChoice.values().length];

    static {
        // Each entry is guarded on its own, so a constant missing at run time leaves only its own
        // slot at 0.
        try {
            SAVE_CHOICE_CASES[UnsavedChangesChoice.SAVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SAVE_CHOICE_CASES[UnsavedChangesChoice.DISCARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SAVE_CHOICE_CASES[UnsavedChangesChoice.DISCARD_ALL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SAVE_CHOICE_CASES[UnsavedChangesChoice.CANCEL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
