package t3.eldanex.gui.intellishell;

/**
 * The default number of IntelliShell result tabs, for the settings that start from it.
 */
public final class IntelliShellTabLimit {

    private IntelliShellTabLimit() {
    }

    /**
     * Reads the limit from the controller each call, so no copy is kept here.
     */
    public static int getDefault() {
        return IntelliShellController.getDefaultLimit();
    }
}
