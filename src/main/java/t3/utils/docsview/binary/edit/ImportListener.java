/*
 * Handles the Import button: it lets the user pick a file in an open dialog and hands it to
 * BinaryDataPanel.importFile, which applies the size confirmations and loads the file.
 */
package t3.utils.docsview.binary.edit;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilter;
import t3.utils.widgets.FileOpenDialog;

class ImportListener extends SelectionAdapter
{
    final BinaryDataPanel panel;

    ImportListener(BinaryDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        FileOpenDialog inputFileDialog = new FileOpenDialog(panel.getShell(), "Select file to import");
        inputFileDialog.addFilter(FileFilter.ALL_FILES);

        File inputFile = inputFileDialog.openFile();

        // With no file chosen, the panel's data stays as it was.
        if (inputFile != null)
        {
            panel.importFile(inputFile);
        }
    }
}
