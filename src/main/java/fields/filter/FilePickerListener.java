/*
 * Opens a save dialog limited to CSV or all files when the picker is pressed, and puts the chosen
 * path into the export dialog's filePath field and path text.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.FileFilter;
import t3.utils.widgets.FileSaveDialog;

class FilePickerListener extends SelectionAdapter {
    final Composite parentComposite;
    final ExportDialog dialog;

    FilePickerListener(ExportDialog dialog, Composite parentComposite) {
        this.dialog = dialog;
        this.parentComposite = parentComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String selectedPath = new FileSaveDialog(parentComposite.getShell(), "Select CSV target file")
                .addFilter(FileFilter.CSV_FILES, FileFilter.ALL_FILES)
                .saveFile();

        // A null result leaves the current path unchanged. Otherwise both the field and the text
        // are updated, and the text's modify listener writes the same value again.
        if (selectedPath != null) {
            dialog.filePath = selectedPath;
            dialog.filePathText.setText(dialog.filePath);
        }
    }
}
