/*
 * A path field whose browse action opens a file dialog for private keys and returns the chosen
 * file's absolute path, or null when the dialog is cancelled.
 */
package app.utils.ssh;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilter;
import app.utils.ValueBinding;
import app.utils.gui.FilePathField;
import t3.utils.widgets.FileOpenDialog;

class SshKeyFileChooser extends FilePathField {
    final SshPanel owner;

    SshKeyFileChooser(SshPanel owner, Composite parent, ValueBinding fieldBinding, Supplier<Boolean> enableCondition) {
        super(parent, fieldBinding, enableCondition);
        this.owner = owner;
    }

    @Override
    protected String pickFile(Shell shell) {
        // Private key files are the first filter; all files and certificate files are offered as
        // alternatives.
        File file = (new FileOpenDialog(shell, "Select Private Key File")).setFilters(new FileFilter[]{FileFilter.PRIVATE_KEY_FILES, FileFilter.ALL_FILES, FileFilter.CERTIFICATE_FILES}).openFile();
        return file == null ? null : file.getAbsolutePath();
    }
}
