/*
 * Shows an SWT save dialog through FileDialogs.executeOrShowError and returns the chosen path, or
 * null on cancel. The overwrite setting is passed to FileDialog.setOverwrite.
 */
package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileSaveDialog extends FileDialogBuilder<FileSaveDialog> {
    /**
     * Defaults to true; setOverwrite has to be called before saveFile for it to take effect.
     */
    private boolean overwrite = true;

    public FileSaveDialog(Shell shell, String typeTag) {
        super(shell, typeTag);
    }

    protected FileSaveDialog self() {
        return this;
    }

    public FileSaveDialog setOverwrite(boolean value) {
        this.overwrite = value;
        return this;
    }

    public String saveFile() {
        return (String) FileDialogs.executeOrShowError(
                shell,
                () -> {
                    FileDialog dlg = createDialog(SWT.SAVE);
                    dlg.setOverwrite(overwrite);
                    String fileName = dlg.open();
                    // Only a confirmed pick updates the remembered folder; on cancel, null is
                    // returned unchanged.
                    if (fileName != null) {
                        // update last location
                        File f = new File(fileName);

                        rememberDirectory(f.getParentFile().getPath());
                    }

                    return fileName;

                },
                null
        );
    }

    @Override
    protected FileSaveDialog getResult() {
        return self();
    }

}
