/*
 * Builds a GridFS submenu under a given parent menu and wires each entry to an action. File
 * entries read the current context from fileSupplier only when clicked, cast it to
 * ExecutionContext, and ask the window for the GridFsViewTab that matches it. Each entry is
 * created through createItemIfPermitted with a feature key. The open-view and copy-bucket entries
 * go through the results view, and the drop-bucket entry calls the window directly. All created
 * items are handed in one bundle to a GridFsMenuListener attached to the submenu.
 */
package app.eldanex.gui;

import static app.utils.AppFeature.COPY_CONNECTION_TREE_ITEMS;
import static app.utils.AppFeature.GRIDFS_BUCKET_MANAGEMENT;
import static app.utils.AppFeature.GRIDFS_TAB;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.viewer.GridFsViewTab;
import app.utils.gui.ActionMenuItem;
import t3.utils.dock.tabs.ExecutionContext;

public class GridFsMenuBuilder {
    final AppWindow appWindow;
    private final Menu gridFsMenu;
    /**
     * Read again on every file action rather than once at build time, so each click acts on
     * whatever context is current; a value that is not an ExecutionContext makes the cast in the
     * lambda throw.
     */
    final Supplier fileSupplier;
    final Supplier bucketSupplier;

    public GridFsMenuBuilder(AppWindow parent, Menu gridFsMenu, Supplier refFile, Supplier bucketSupplier) {
        this.appWindow = parent;
        this.gridFsMenu = gridFsMenu;
        this.fileSupplier = refFile;
        this.bucketSupplier = bucketSupplier;
    }

    // ====================================================================
    //
    // GridFS sub-menu
    //
    // ====================================================================

    void addGridFsMenu() {
        // The ampersand marks the mnemonic letter of the submenu title.
        Menu gridFSMenu = MenuBuilder.createSubMenu(this.gridFsMenu, "&GridFS");
        GridFsMenuItems menuItems = createItems(gridFSMenu);
        // Attached after createItems so the listener receives the finished bundle of items for
        // this same submenu.
        gridFSMenu.addMenuListener(new GridFsMenuListener(this, menuItems, gridFSMenu));
    }

    @NotNull
    private GridFsMenuItems createItems(Menu gridFSMenu) {

        // Unlike the file entries, this one does not use fileSupplier and opens whatever is
        // selected in the results view.
        ActionMenuItem openGridFsTabMenuItem =
                MenuBuilder.createItemIfPermitted(gridFSMenu, "Open &GridFS View", GRIDFS_TAB, () -> appWindow.getResultsView().openSelected());

        // Adds nothing if the menu is still empty or already ends in a separator, so the groups
        // never start with a separator or show two in a row.
        MenuUtil.addSeparatorIfNeeded(gridFSMenu);

        ActionMenuItem fileViewMenuItem =
                MenuBuilder.createItemIfPermitted(gridFSMenu, "&View File", GRIDFS_TAB, () -> {
                    viewFile((ExecutionContext) fileSupplier.get());
                });

        ActionMenuItem fileRenameMenuItem = MenuBuilder.createItemIfPermitted(
                gridFSMenu, "Re&name File...", GRIDFS_TAB,
                () -> {
                    renameFile((ExecutionContext) fileSupplier.get());
                });

        ActionMenuItem editMetaMenuItem =
                MenuBuilder.createItemIfPermitted(gridFSMenu, "Edit &Meta Data...", GRIDFS_TAB,
                        () -> {
                            editMetaData((ExecutionContext) fileSupplier.get());
                        });

        ActionMenuItem fileSaveMenuItem = MenuBuilder.createItemIfPermitted(
                gridFSMenu, "&Save To Disk...", GRIDFS_TAB,
                () -> {
                    saveToDisk((ExecutionContext) fileSupplier.get());
                });


        ActionMenuItem fileRemoveMenuItem = MenuBuilder.createItemIfPermitted(
                gridFSMenu, "Re&move File(s)", GRIDFS_TAB,
                () -> {
                    removeFiles((ExecutionContext) fileSupplier.get());
                });

        MenuUtil.addSeparatorIfNeeded(gridFSMenu);

        ActionMenuItem fileAddMenuItem = MenuBuilder.createItemIfPermitted(
                gridFSMenu, "&Add File(s)...", GRIDFS_TAB,
                () -> {
                    addFiles((ExecutionContext) fileSupplier.get());
                });

        MenuUtil.addSeparatorIfNeeded(gridFSMenu);

        // Gated by a different feature key than the file entries.
        ActionMenuItem copyBucketMenuItem = MenuBuilder.createItemIfPermitted(gridFSMenu, "Cop&y Bucket", COPY_CONNECTION_TREE_ITEMS, () -> appWindow.getResultsView().copyBuckets());

        // Runs the same window action as DropBucketListener.
        ActionMenuItem deleteBucketMenuItem = MenuBuilder.createItemIfPermitted(gridFSMenu, "&Drop Bucket", GRIDFS_BUCKET_MANAGEMENT, appWindow::dropSelectedBuckets);

        // Arguments are positional, so their order must match the GridFsMenuItems constructor.
        return new GridFsMenuItems(
                openGridFsTabMenuItem,
                fileViewMenuItem,
                fileRenameMenuItem,
                editMetaMenuItem,
                fileSaveMenuItem,
                fileRemoveMenuItem,
                fileAddMenuItem,
                copyBucketMenuItem,
                deleteBucketMenuItem);
    }

    // ====================================================================
    //
    // file actions
    //
    // ====================================================================

    private void addFiles(ExecutionContext rawViewHolder) {
        // findViewOf may return null when no GridFsViewTab matches the context; the null check
        // turns the click into a no-op, and each of the six file helpers below follows this
        // pattern.
        GridFsViewTab fileView = (GridFsViewTab) appWindow.findViewOf(rawViewHolder, GridFsViewTab.class);
        if (fileView != null) {
            fileView.addFiles();
        }
    }

    private void removeFiles(ExecutionContext rawViewHolder) {
        // Same lookup and null guard as addFiles, then removes the tab's files.
        GridFsViewTab fileView = (GridFsViewTab) appWindow.findViewOf(rawViewHolder, GridFsViewTab.class);
        if (fileView != null) {
            fileView.removeFiles();
        }
    }

    private void saveToDisk(ExecutionContext rawViewHolder) {
        // Same lookup and null guard, then saves the tab's files to disk.
        GridFsViewTab fileView = (GridFsViewTab) appWindow.findViewOf(rawViewHolder, GridFsViewTab.class);
        if (fileView != null) {
            fileView.saveFilesToDisk();
        }
    }

    private void editMetaData(ExecutionContext rawViewHolder) {
        // Same lookup and null guard, then edits the tab's metadata.
        GridFsViewTab fileView = (GridFsViewTab) appWindow.findViewOf(rawViewHolder, GridFsViewTab.class);
        if (fileView != null) {
            fileView.editMetadata();
        }
    }

    private void renameFile(ExecutionContext rawViewHolder) {
        // Same lookup and null guard, then renames the tab's file.
        GridFsViewTab fileView = (GridFsViewTab) appWindow.findViewOf(rawViewHolder, GridFsViewTab.class);
        if (fileView != null) {
            fileView.renameFile();
        }
    }

    private void viewFile(ExecutionContext rawViewHolder) {
        // Same lookup and null guard, then opens the tab's file for viewing.
        GridFsViewTab fileView = (GridFsViewTab) appWindow.findViewOf(rawViewHolder, GridFsViewTab.class);
        if (fileView != null) {
            fileView.viewFile();
        }
    }

}
