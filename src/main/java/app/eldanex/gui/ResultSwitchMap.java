package app.eldanex.gui;

import t3.utils.gui.dialogs.SaveChoice;

/* Maps save choices to switch case numbers */
class ResultSwitchMap {

    /**
     * Indexed by ordinal; any choice not set here stays 0. A NoSuchFieldError is ignored, so a
     * missing constant leaves its case at 0.
     */
    static final int[] SAVE_CHOICE_CASES = new int[SaveChoice.values().length];

    static {
        try {
            SAVE_CHOICE_CASES[SaveChoice.SAVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SAVE_CHOICE_CASES[SaveChoice.DISCARD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SAVE_CHOICE_CASES[SaveChoice.DISCARD_ALL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SAVE_CHOICE_CASES[SaveChoice.CANCEL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
