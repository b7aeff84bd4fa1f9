package t3.utils.gui.proxy;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that {@link DialogLauncher} opens, at most one at a time.
 */
public interface ShellDialog {

    Shell getShell();

    void create();

    /**
     * Returns the dialog's return code, as JFace's Window.open does.
     */
    int open();
}
