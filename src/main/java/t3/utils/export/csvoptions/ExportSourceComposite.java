/*
 * Abstract SWT composite for an export source editor: subclasses build the widgets and implement
 * query loading, refresh and item count, while the base class holds the export item, change
 * callback and optional query supplier. Its constructor stores those three fields, applies a
 * margin-free grid layout and grabbing layout data, and only then calls buildUi. importFile and
 * confirmPaste are helpers for subclasses: the first reads a chosen file into loadQuery, the
 * second decides how a pasted query's collection name is treated.
 */
package t3.utils.export.csvoptions;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.FileFilter;
import app.utils.ScriptType;
import t3.utils.export.task.ExportItem;
import t3.utils.export.source2.ExportSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ExportSourceComposite extends Composite
{
    // Export item whose source supplies the current collection name compared in confirmPaste.
    protected ExportItem source;
    protected Runnable changeListener;
    // Raw query supplier; it stays null when the four-argument constructor is used.
    protected Supplier queryProvider;

    public ExportSourceComposite(Composite parent, int style, ExportItem exportModel, Runnable changeListener)
    {
        this(parent, style, exportModel, changeListener, null);
    }

    public ExportSourceComposite(Composite parent, int style, ExportItem exportModel, Runnable changeListener, Supplier queryProvider)
    {
        super(parent, style);
        this.source = exportModel;
        this.changeListener = changeListener;
        this.queryProvider = queryProvider;
        setLayout(GridLayoutBuilder
                .create()
                .marginSize(0, 0)
                .build());

        setLayoutData(LayoutDataBuilder.create().indent(4, 4).grab(true, true).build());

        // buildUi runs inside this superclass constructor, before any subclass field initializers
        // have run, so an override can rely only on the fields set above.
        buildUi();
    }

    protected abstract void buildUi();

    public abstract int getItemCount();

    public abstract void refresh();

    public abstract void loadQuery(UUID sourceId, String query);

    @Override
    public abstract void update();

    public abstract ScriptType getCollection();

    protected void importFile(ExportSource fragment)
    {
        // The collection type supplies both the dialog title and its file filters.
        ScriptType collection = getCollection();

        FileFilter[] contexts = collection.getContexts();

        try
        {
            FileOpenDialog fileOpenDialog = new FileOpenDialog(
                    SwtUtils.getDisplay().getActiveShell(),
                    "Open " + collection.getName())
                    .setFilters(contexts);

            File file = fileOpenDialog.openFile();

            // A cancelled dialog yields null and nothing is loaded.
            if (file != null)
            {
                // The whole file is read with the platform default charset and passed unchanged to
                // loadQuery with the fragment's connection id.
                String fileContents = Files.readString(file.toPath(), Charset.defaultCharset());
                loadQuery(fragment.getConnectionId(), fileContents);
            }
        }
        catch (Throwable t)
        {
            // Any failure, from the dialog, the read or loadQuery, is shown to the user and logged
            // instead of propagating.
            MessageDialogs.showError(SwtUtils.getDisplay().getActiveShell(), "Execution Error", "Could not execute the operation. Please try again.", t);
            Logger.error(t, "Could not execute the operation. Please try again.");
        }
    }

    // Asks whether to keep the current collection when a pasted query names a different one
    protected PasteResolution confirmPaste(UUID idValue, String text)
    {
        // KEEP is returned without asking when the connection id is not found, the text is null,
        // or the text equals the current collection name.
        if (AppWindow.getInstance().getConnectionManager().findConnection(idValue) != null && text != null)
        {
            if (!text.equals(source.getSource().getCollectionName()))
            {
                String[] texts = new String[]{"Keep current collection", "Switch to query collection", "Cancel"};

                int confirmation = MessageDialogs.showRememberedMessage(SwtUtils.getDisplay().getActiveShell(), "Paste query",
                        "The pasted query contains a collection name that is different from the current collection.\n" +
                                "Would you like to keep the current collection or switch to the collection in the pasted query?",
                        MessageType.INFORMATION.imageID, "ExportSourceComposite::pasteDifferentVersion2", texts, 1, 2);

                // Button indexes map in order: 0 keeps, 1 switches, and 2 or any other result
                // cancels.
                switch (confirmation)
                {
                    case 0:
                        return PasteResolution.KEEP;

                    case 1:
                        return PasteResolution.SWITCH;

                    case 2:
                    default:
                        return PasteResolution.CANCEL;
                }
            }
            else
            {
                return PasteResolution.KEEP;
            }
        }

        return PasteResolution.KEEP;
    }
}
