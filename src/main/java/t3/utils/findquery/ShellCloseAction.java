/*
 * Body callback that closes the given shell when onClose is called. The close goes through
 * Shell.close, so the shell's normal SWT close listeners run.
 */
package t3.utils.findquery;

import org.eclipse.swt.widgets.Shell;

class ShellCloseAction implements BodyContext {

    final QueryDialog model;
    final Shell shell;

    ShellCloseAction(final QueryDialog model, final Shell shell) {
        super();
        this.model = model;
        this.shell = shell;
    }

    @Override
    public void onClose()
    {
        shell.close();
    }

}
