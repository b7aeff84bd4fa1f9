package app.eldanex.gui.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Files dropped on the file table are added to the bucket, with the same path and replace
 * choices as the Add Files action.
 */
class FileDropListener extends DropTargetAdapter
{
    FileDropListener(GridFsViewTab panel, FileTransfer transfer)
    {
        this.panel = panel;
        this.transfer = transfer;
    }

    @Override
    public void dragEnter(DropTargetEvent event)
    {
        // Dropped files are always copied into the bucket.
        if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE)
            event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
    }

    @Override
    public void drop(DropTargetEvent event)
    {
        // Only a file list is handled.
        if (!transfer.isSupportedType(event.currentDataType) || !(event.data instanceof String[]))
            return;

        // The feature check comes before any dialog or file access.
        if (!AppInfo.checkFeature(panel.getShell(), AppFeature.GRIDFS_TAB))
            return;

        // Only one add runs at a time.
        if (panel.busy) {
            MessageDialogs.showInformation(panel.getShell(), "Busy", "Previous operation still running!");
            return;
        }

        // Directories cannot be stored as GridFS files, so only plain files are added.
        List<File> files = new ArrayList<>();
        for (String path : (String[]) event.data)
        {
            File file = new File(path);
            // isFile is also false for paths that no longer exist.
            if (file.isFile())
                files.add(file);
        }
        if (files.isEmpty())
            return;

        // Null means the user cancelled. Each option is 1 when chosen.
        final Pair<Integer,Integer> options = panel.askAddOptions();
        if (options == null)
            return;

        panel.appWindow.getConnectionManager().addFiles(panel.getConnection(), panel.getDatabaseName(), panel.getCollectionName(),
            panel, files, options.getFirst() == 1, options.getSecond() == 1);
        // The status presenter starts after the add has been handed to the connection manager.
        panel.startStatusPresenter("Adding files", true);
    }

    final GridFsViewTab panel;
    final FileTransfer transfer;
}
