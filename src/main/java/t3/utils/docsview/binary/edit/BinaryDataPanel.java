/*
 * Shows a binary value as a Hex or Base64 preview and lets the user replace it by importing or
 * pasting a file, reset it to empty, export it, or edit its full text in place. The byte array in
 * data is the shared state: setData stores it and refreshes the preview, and the listener classes
 * in this package read and write the package-private fields directly. The text becomes editable
 * only through EditInPlaceListener. While it is editable, getData decodes the text with the
 * current encoding, and setData turns editing off again. The encoding field follows the radio
 * buttons only when ConvertListener copies currentEncoding into it.
 */
package t3.utils.docsview.binary.edit;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.NamedThread;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class BinaryDataPanel extends AbstractDataPanel
{
    /**
     * Files at or above 16 * 1024 * 1024 = 16,777,216 bytes get the stronger warning in
     * importFile, but they are still loaded if the user confirms.
     */
    private static final int MAX_SIZE = 16 * 1024 * 1024;

    final Text hexText;
    private Button importButton;
    private Button exportButton;
    private final Button editButton;

    final Label sizeLabel;
    final Button hexButton;
    final Button base64Button;

    /**
     * Encoding used both for the preview and for decoding edited text; it starts as Base16 because
     * the hex button is selected before currentEncoding is read in the constructor.
     */
    BaseEncoding encoding = null;
    /**
     * Current bytes; null until setData runs, and replaced by the decoded text when getData is
     * called in edit mode.
     */
    byte[] data;

    public BinaryDataPanel(Composite parent, int type)
    {
        super(parent, type);

        this.setLayout(GridLayoutBuilder.create().columns(2)
                .equalWidthColumns(false).spacing(10, 10).marginSize(0, 0)
                .build());
        {
            // The text spans five rows of the first column, matching the five buttons stacked in
            // the second column.
            hexText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
                    | SWT.WRAP);
            hexText.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.FILL).span(1, 5).grab(true, true)
                    .build());
            // Read-only until EditInPlaceListener enables editing; getData uses this flag to
            // decide whether the text must be decoded.
            hexText.setEditable(false);
        }
        {
            importButton = new Button(this, SWT.NONE);
            importButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false)
                    .build());
            importButton.setText("Import file...");
            importButton.addSelectionListener(new ImportListener(this));
        }
        {
            exportButton = new Button(this, SWT.NONE);
            exportButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1)
                    .grab(false, false).build());
            exportButton.setText("Export file...");
            exportButton.addSelectionListener(new ExportListener(this));
        }
        {
            Button pasteButton = new Button(this, SWT.NONE);
            pasteButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1)
                    .grab(false, false).build());
            pasteButton.setText("Paste file");
            pasteButton.addSelectionListener(new PasteListener(this));
        }
        {
            editButton = new Button(this, SWT.NONE);
            editButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1)
                    .grab(false, false).build());
            editButton.setText("Edit in place");
            editButton.addSelectionListener(new EditInPlaceListener(this));
        }
        {
            Button resetButton = new Button(this, SWT.NONE);
            resetButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(1, 1)
                    .grab(false, false).build());
            resetButton.setText("Reset");
            resetButton.addSelectionListener(new ResetListener(this));
        }
        {
            Composite base64Group = new Composite(this, SWT.NONE);
            base64Group.setLayout(GridLayoutBuilder.create().columns(2)
                    .equalWidthColumns(false).spacing(10, 10).marginSize(0, 0)
                    .build());
            base64Group.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.TOP).span(2, 1)
                    .grab(true, false).build());
            {
                hexButton = new Button(base64Group, SWT.RADIO);
                hexButton.setText("Hex");
                // An SWT radio button also receives a selection event when it is deselected, so
                // this one listener runs for switches in both directions and base64Button needs
                // none.
                hexButton.addSelectionListener(new ConvertListener(this));
            }
            {
                base64Button = new Button(base64Group, SWT.RADIO);
                base64Button.setText("Base64");
            }
            hexButton.setSelection(true);
            encoding = currentEncoding();
        }
        {
            sizeLabel = new Label(this, SWT.NONE);
            sizeLabel.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.FILL, SWT.BOTTOM).span(2, 1).grab(true, false)
                    .build());
            sizeLabel.setForeground(this.getDisplay().getSystemColor(33));
        }
    }

    /**
     * Loads the whole file into memory and hands it to setData after a size check. At or above
     * MAX_SIZE the limit warning is shown, and above 100,000 bytes a plain confirmation;
     * cancelling either leaves the current data unchanged. For example, a 200,000-byte file asks
     * once, while a 50,000-byte file loads without a prompt. Read errors go to an error dialog
     * instead.
     */
    final void importFile(File inputFile)
    {
        try {
            long inputFileSize = Files.size(inputFile.toPath());

            String confirmationMessage = null;
            if (inputFileSize >= MAX_SIZE)
            {
                confirmationMessage = String.format("The selected file's size is %s which exceeds MongoDB's formal limits of %s.%n%nDo you want to proceed anyway?",
                        TextUtils2.formatBytes(inputFileSize), TextUtils2.formatBytes(MAX_SIZE));
            }
            else if (inputFileSize > 100_000)
            {
                confirmationMessage = String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?",
                        inputFileSize);
            }
            if (confirmationMessage != null)
            {
                if (!MessageDialogs.confirmOkCancel(this.getShell(), "Import File",
                        confirmationMessage))
                    return;
            }

            setData(com.google.common.io.Files.toByteArray(inputFile));
        } catch (IOException e) {
            MessageDialogs.showError(this.getShell(), "Import File",
                    "Error accessing the file", e);
        }
    }

    /**
     * Writes the data field to the chosen path on a separate named thread so the UI is not
     * blocked. The success or error dialog is posted back with asyncExecOnDisplay because SWT
     * widgets may only be used on the display thread. FileOutputStream replaces any existing file
     * at that path.
     */
    final void exportFile(final String targetFile)
    {
        new NamedThread(() -> {
            try (FileOutputStream fileOutputStream = new FileOutputStream(
                    targetFile);) {
                fileOutputStream.write(data);
            } catch (Exception e) {
                SwtUtils.asyncExecOnDisplay(
                        () -> MessageDialogs.showError(this.getShell(),
                                "Export File",
                                "Error writing to file", e));
                // Returning here keeps the success message from following the error.
                return;
            }
            SwtUtils.asyncExecOnDisplay(() -> MessageDialogs.showInformation(this.getShell(),
                    "Export File",
                    String.format("%d bytes exported to %s", data.length, targetFile)));
        }, "exportFileFromField").start();
    }

    @Override
    public byte[] getData() throws IllegalArgumentException
    {
        // In edit mode the text holds the full encoded value rather than the preview, so it is
        // decoded back into data. Invalid text makes decode throw IllegalArgumentException before
        // the assignment, so data keeps its old value.
        if (hexText.getEditable())
        {
            String currentDataStr = hexText.getText();
            // the base16 decoder accepts upper-case digits only
            if (encoding.equals(BaseEncoding.base16())) {
                currentDataStr = currentDataStr.toUpperCase();
            }

            data = encoding.decode(currentDataStr);
        }
        return data;
    }

    @Override
    public void setData(byte[] data)
    {
        this.data = data;

        // Any new data ends edit mode and re-enables the encoding radios that EditInPlaceListener
        // disabled.
        hexText.setEditable(false);
        hexButton.setEnabled(true);
        base64Button.setEnabled(true);

        // only the first 128 bytes are shown as a preview
        byte[] reducedData = Arrays.copyOfRange(data, 0,
                Math.min(128, data.length));
        // For example, 300 bytes in hex: the first 128 bytes become 256 characters and the suffix
        // below marks the cut. The empty array from ResetListener gives an empty string with no
        // suffix.
        String representation = encoding.encode(reducedData);

        if (reducedData.length < data.length)
        {
            representation += " (...)";
        }

        hexText.setText(representation);
        sizeLabel.setText(String.format("Binary data size: %d bytes", data.length));
        sizeLabel.setVisible(true);

        // In-place editing is offered only up to 1000 bytes, the same limit EditInPlaceListener
        // checks.
        editButton.setEnabled(data.length <= 1000);
    }

    /**
     * Maps the selected radio button to a Guava encoding; returns null only if neither button is
     * selected.
     */
    protected BaseEncoding currentEncoding()
    {
        if (hexButton.getSelection())
            return BaseEncoding.base16();
        else if (base64Button.getSelection())
            return BaseEncoding.base64();
        else
            return null;
    }
}
