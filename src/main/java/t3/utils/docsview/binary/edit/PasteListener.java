/*
 * Loads a file named on the clipboard into a BinaryDataPanel. It reads file-transfer data from the
 * clipboard, accepts exactly one path and passes it to importFile. An empty clipboard, several
 * files or any failure is reported in an error dialog.
 */
package t3.utils.docsview.binary.edit;

import java.io.File;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Clipboard2;
import t3.utils.gui.dialogs.MessageDialogs;

class PasteListener extends SelectionAdapter
{
    final BinaryDataPanel panel;

    PasteListener(BinaryDataPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        try {
            // SWT's FileTransfer yields file paths as a String array; any exception from reading
            // or casting is caught below.
            String[] fileNames = (String[]) Clipboard2.getContents(FileTransfer.getInstance());
            if (fileNames != null && fileNames.length > 0)
            {
                // Several files are refused outright instead of importing the first one.
                if (fileNames.length > 1)
                {
                    MessageDialogs.showError(panel.getShell(), "Too many input files in the clipboard",
                            "You can paste only one file at once.");
                    return;
                }
    
                panel.importFile(new File(fileNames[0]));
            }
            else
            {
                MessageDialogs.showError(panel.getShell(), "Clipboard is empty",
                        "Clipboard contains no files.");
            }
        } catch (Exception ex) {
            MessageDialogs.showError(panel.getShell(), "Paste File",
                    "Could not paste file", ex);
        }
    }
}
