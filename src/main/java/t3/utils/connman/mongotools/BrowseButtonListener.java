/*
 * Handles the browse button of a tool path chooser by opening a file dialog over the composite's
 * shell. When a file is picked, it switches the chooser's radios to the custom option and writes
 * the file's absolute path into the path text field.
 */
package t3.utils.connman.mongotools;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.FileFilter;
import t3.utils.widgets.FileOpenDialog;

class BrowseButtonListener extends SelectionAdapter {
    final Composite composite;
    final ToolPathChooser panel;

    BrowseButtonListener(ToolPathChooser panel, Composite composite) {
        this.panel = panel;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileOpenDialog dialog = new FileOpenDialog(composite.getShell(), "Select Executable Path");
        File file = dialog.addFilter(FileFilter.ALL_FILES).openFile();
        if (file != null) {
            panel.pathButton.setSelection(false);
            panel.customButton.setSelection(true);
            panel.pathText.setText(file.getAbsolutePath());
            // Puts the caret after the last character of the path before the field receives focus.
            panel.pathText.setSelection(file.getAbsolutePath().length());
            panel.pathText.setFocus();
        }
    }
}
