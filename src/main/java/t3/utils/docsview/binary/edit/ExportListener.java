/*
 * Handles the Export button: it asks for a target path in a save dialog that shows all files and
 * passes the path to BinaryDataPanel.exportFile.
 */
package t3.utils.docsview.binary.edit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilter;
import t3.utils.widgets.FileSaveDialog;

class ExportListener extends SelectionAdapter
{
    final BinaryDataPanel panel;

    ExportListener(BinaryDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        FileSaveDialog targetFileDialog = new FileSaveDialog(panel.getShell(), "Select target");
        targetFileDialog.addFilter(FileFilter.ALL_FILES);
        String targetFile = targetFileDialog.saveFile();

        // A null result writes nothing.
        if (targetFile != null)
        {
            panel.exportFile(targetFile);
        }
    }
}
