/*
 * Builds the mongodump options tab: radio buttons choosing folder or archive output, followed by
 * tool-flag checkboxes, all backed by one MongoDumpExport held in exporter. Each checkbox
 * registers a refresher that works out whether the box is enabled and selected. It uses the
 * located dump tool's supported flags, an optional source-type predicate and the options already
 * stored in the exporter. refreshOptions locates the tool for the source's connection, shows or
 * hides a warning row, then runs every refresher. It runs once after the checkboxes are built and
 * again on every settings change. The inherited preview hooks are left empty, so the page shows no
 * preview.
 */
package t3.utils.export.csvoptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.cyretor.ToolOption;
import app.utils.AppInfo;
import app.utils.ExportPageSupport;
import app.utils.connman.Connection4;
import app.utils.export.ExportFormat;
import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.MongoDumpExport;
import t3.utils.export.source2.ServerSource;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.tab.ExportPaths;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.editor.LogLanguage;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class MongoDumpOptionsPage extends ExportUnitTab implements ExportPageSupport {

    /**
     * Either message is shown in messageLabel when the warning row is made visible; both begin
     * with the application name from AppInfo.
     */
    private static final String noToolMessage =  AppInfo.getName() + " could not find a usable mongodump tool. All options will be disabled.";
    private static final String noConnectionMessage =  AppInfo.getName() + " could not find the selected connection. All options will be disabled.";

    /**
     * The single export job this page edits; the format radios, option checkboxes and
     * getExportSettings all work on this same instance.
     */
    MongoDumpExport exporter;
    /**
     * One Runnable per option checkbox, added by the five-argument a and run in insertion order by
     * refreshOptions; each one re-derives its checkbox's enabled and selected state.
     */
    private java.util.List refreshers = new ArrayList<>();
    /**
     * Row holding the warning icon and messageLabel; it is collapsed when a dump tool is found and
     * shown otherwise.
     */
    private org.eclipse.swt.widgets.Composite optionsGroup2;
    /**
     * Located dump tool, queried for supported flags; while it is null every option checkbox ends
     * up disabled.
     */
    private app.cyretor.DumpClient featureChecker;
    private org.eclipse.swt.widgets.Label messageLabel;


    /**
     * exporter is assigned before buildLayout so it is already set if layout building reaches
     * buildContent, which reads it.
     */
    public MongoDumpOptionsPage(Composite parent, MongoDumpExport exporter, Runnable changeAction, Runnable filePathChange, Function pathBuilder, Supplier optionsSupplier, Supplier currentFileTitleSupplier, Consumer optionsConsumer) {
        super(parent, SWT.NONE, changeAction, filePathChange, pathBuilder, optionsSupplier, LogLanguage.NO_LANGUAGE, currentFileTitleSupplier, optionsConsumer);
        this.exporter = exporter;

        buildLayout();
    }


    @Override
    protected void buildContent(Composite parent) {

        // Sections are stacked in call order on the same parent: the inherited options, the format
        // choice, then the tool flags, with layoutPreviewArea called before each of the last two.
        buildOptions(parent, exporter, false);


        layoutPreviewArea(parent);

        createFormatSection(parent);

        layoutPreviewArea(parent);

        createOptionsSection(parent);
    }


    /**
     * Left empty: this page opens no masking editor.
     */
    @Override
    public void openMaskingEditor(Shell shell) {
    }


    private void createFormatSection(Composite parent) {

        Label l = new Label(parent, SWT.NONE);
        l.setText("Export format");
        l.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));


        Composite formatParent = new Composite(parent, SWT.NONE);
        formatParent.setLayout(GridLayoutBuilder.create().marginSize(0,0).build());
        formatParent.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(4,4).build());


        // Two-column holder so the radio button and its info toolbar sit side by side; the archive
        // choice below uses the same arrangement.
        Composite besonFolderHolder = new Composite(formatParent, SWT.NONE);
        besonFolderHolder.setLayout(GridLayoutBuilder.create().marginSize(0,0).columns(2).build());
        besonFolderHolder.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(4,4).build());

        final Button btnDump = new Button(besonFolderHolder, SWT.RADIO);
        btnDump.setText("BSON - mongodump folder");

        SwtUtils.createToolBar(besonFolderHolder, "Export each collection/view to a <database_name>/<collection_name>.bson file in the target folder.\n\nThis is a binary format that will perform a full export, including indexes and other collection metadata. It is lossless and supports full restoration of a server, database or collection.\n\nThe export is performed using MongoDB's 'mongodump' and can be restored by both " + AppInfo.getName() + " and MongoDB's 'mongorestore' command line tool.\n\nNote: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)." );


        Composite archiveHolder = new Composite(formatParent, SWT.NONE);
        archiveHolder.setLayout(GridLayoutBuilder.create().marginSize(0,0).columns(2).build());
        archiveHolder.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(4,4).build());

        final Button btnArchive = new Button(archiveHolder, SWT.RADIO);
        btnArchive.setText("BSON - mongodump archive");

        SwtUtils.createToolBar(archiveHolder, "Export to a single file containing all databases, collections and views.\n\nThis is a binary format that will perform a full export, including indexes and other collection/view metadata. It is lossless and supports full restoration of a server, database, collection or view.\n\nThe export is performed using MongoDB's 'mongodump --archive' and can be restored by both " + AppInfo.getName() + " and MongoDB's 'mongorestore' command line tool.\n\nNote #1: This format *only* supports exporting either a whole server, a single database or a single collection/view.\n\nNote #2: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)." );

        // The two radios sit in different composites, so SWT does not group them as one radio set;
        // each listener is therefore given its own button and the other one.
        btnDump.addSelectionListener(new BsonFolderListener(this, btnArchive, btnDump));
        btnArchive.addSelectionListener(new ArchiveFormatListener(this, btnDump, btnArchive));

        // Initial selection mirrors the exporter: BSON_ARCHIVE selects the archive radio, and any
        // other format, null included, selects the folder radio.
        if (exporter.getFormat2()  == ExportFormat.BSON_ARCHIVE){
            btnArchive.setSelection(true);
        } else {
            btnDump.setSelection(true);
        }
    }


    /**
     * The format is stored first, so the exporter passed to buildExportPath already carries it. A
     * fresh target path is then built from the current ExportOptions' default path,
     * invalid-character replacement and default file placeholder.
     */
    final void selectFormat(ExportFormat newFormat){

        exporter.setFormat(newFormat);

        String previousExportPath = ExportPaths.buildExportPath(((ExportOptions) settingsSupplier.get()).getDefaultPath(), exporter, ((ExportOptions) settingsSupplier.get()).invalidCharReplacement, ((ExportOptions) settingsSupplier.get()).getDefaultFilePlaceholder() );
        // The target is replaced rather than edited: the built string is parsed with Paths.get and
        // wrapped in a new ExportDestination, and a string Paths.get cannot parse makes it throw
        // InvalidPathException.
        exporter.setTarget(new ExportDestination(FileContentSource.fromPath(java.nio.file.Paths.get(previousExportPath))));

        // The options panel is pointed at the exporter again and its destination label redrawn, so
        // the new path shows at once.
        optionsPanel.setExportJob(exporter);

        optionsPanel.updateDestinationLabel();
    }



    private void createOptionsSection(Composite parent) {

        Label l = new Label(parent, SWT.NONE);
        l.setText("Other options");
        l.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));


        // Requires the source to be a ConnectionTreeSource; any other source type makes this cast
        // throw ClassCastException. The returned connection may be null.
        Connection4 con = ((ConnectionTreeSource)exporter.getSource()).getConnection();

        // Reset so that a failed tool lookup below leaves the checker null and every checkbox
        // disabled.
        featureChecker = null;


        optionsGroup2 = new Composite(parent, SWT.NONE);
        optionsGroup2.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0,0).build());
        optionsGroup2.setLayoutData(LayoutDataBuilder.create().grab(true,false).alignment(4,4).build());

        // The warning icon and message label fill the two columns of the row.
        new Label(optionsGroup2, SWT.NONE).setImage(IconRegistry2.getIcon(GuiIcon.Warning));
        messageLabel = new Label(optionsGroup2, SWT.NONE);

        // A tool can only be located for a non-null connection. On success the warning row is
        // excluded from the grid; on failure the no-tool message is set and the exception logged.
        if (con != null) {
            try {

                featureChecker = app.cyretor.DumpClient.createFor(con, AppProperties.getInstance());

                ((org.eclipse.swt.layout.GridData)optionsGroup2.getLayoutData()).exclude = true;

            } catch (t3.utils.tool.ToolLocationException e) {

                messageLabel.setText(noToolMessage);

                org.pmw.tinylog.Logger.error(e);
            }
        } else {
            // Without a connection no tool lookup is attempted, so featureChecker stays null.
            messageLabel.setText(noConnectionMessage);
        }

        // Options added through the four-argument a get a predicate that always returns true, so
        // only tool support decides whether they can be used.
        a(parent, ToolOption.GZIP, "Enable Compression (--gzip)", "New in version 3.2.\n\nCompresses the output. If mongodump outputs to the dump directory, the new feature compresses the individual files. The files have the suffix .gz.\n\nIf mongodump outputs to an archive file or the standard out stream, the new feature compresses the archive file." );
        a(parent, ToolOption.REPAIR, "Try to recover documents from damaged data files (--repair)", "Runs a repair option in addition to dumping the database. The repair option changes the behavior of mongodump to only write valid data and exclude data that may be in an invalid state as a result of an improper shutdown or mongod crash.\n\nThe --repair option uses aggressive data-recovery algorithms that may produce a large amount of duplication.\n\n--repair is only available for use with mongod instances using the mmapv1 storage engine. You cannot run --repair with mongos or with mongod instances that use the wiredTiger storage engine. To repair data in a mongod instance using wiredTiger use mongod --repair." );
        // Offered only when a single database is the source.
        a(parent, ToolOption.DUMP_DB_USERS_AND_ROLES, "Dump user and role definitions for fully selected databases (--dumpDbUsersAndRoles)", "Includes user and role definitions in the database’s dump directory when performing mongodump on a specific database. This option applies only when dumping entire databases.\n\nWhen creating an archive, --dumpUsersAndRoles can only be used when exporting a single database.\n\n--dumpUsersAndRoles is incompatible with --oplog", () -> {return exporter.getSource() instanceof DatabaseSource;} );
        // Offered only when the whole server is the source: --oplog dumps a whole instance.
        a(parent, ToolOption.OPLOG, "Use oplog for taking a point-in-time snapshot (--oplog)", "Creates a file named oplog.bson as part of the mongodump output. The oplog.bson file, located in the top level of the output directory, contains oplog entries that occur during the mongodump operation. This file provides an effective point-in-time snapshot of the state of a mongod instance. To restore to a specific point-in-time backup, use the output created with this option in conjunction with mongorestore --oplogReplay.\n\nWithout --oplog, if there are write operations during the dump operation, the dump will not reflect a single moment in time. Changes made to the database during the update process can affect the output of the backup.\n\n--oplog has no effect when running mongodump against a mongos instance to dump the entire contents of a sharded cluster. However, you can use --oplog to dump individual shards.\n\n--oplog only works against nodes that maintain an oplog. This includes all members of a replica set, as well as master nodes in master/slave replication deployments.\n\n--oplog does not dump the oplog collection.\n\n--oplog is incompatible with --dumpUsersAndRoles", () -> {return exporter.getSource() instanceof ServerSource;} );
        // Last option; every checkbox and its refresher exist once this returns.
        a(parent, ToolOption.FORCE_TABLE_SCAN, "Force a table scan (--forceTableScan)", "Forces mongodump to scan the data store directly: typically, mongodump saves entries as they appear in the index of the _id field. If you specify a query, mongodump will use the most appropriate index to support that query.\n\nUse --forceTableScan to skip the index and scan the data directly. Typically there are two cases where this behavior is preferable to the default:\n\nIf you have key sizes over 800 bytes that would not be present in the _id index.\nYour database uses a custom _id field.\nWhen you run with --forceTableScan, mongodump does not use $snapshot. As a result, the dump produced by mongodump can reflect the state of the database at many different points in time." );

        // Runs the tool lookup again and is what hides or shows the warning row and relays out the
        // parent; it then applies every refresher, so the checkboxes start consistent with the
        // exporter.
        refreshOptions();
    }


    @Override
    protected String formatPreview(List errors) {
        // No text preview is built for this page; null is returned and the errors list is left
        // untouched.
        return null;
    }


    @Override
    public ExportItem getExportSettings() {
        // Returns the same exporter the checkboxes and radios modify, not a copy.
        return exporter;
    }


    /**
     * This and the preview overrides below are all empty, leaving the page with no header bar,
     * preview bar, or maximize, restore and refresh behaviour.
     */
    @Override
    protected void createHeaderBar(Composite parent) {
    }

    @Override
    protected void createPreviewBar(Composite parent) {
    }

    @Override
    public void maximizePreview() {
    }

    @Override
    public void restorePreview() {
    }

    @Override
    protected void refreshPreview() {
    }

    @Override
    protected void schedulePreviewUpdate(boolean refreshNow) {
    }


    /**
     * Convenience overload for options with no source restriction; the supplied predicate always
     * returns true.
     */
    private void a(Composite p, ToolOption option, String title, String popupText){
        a(p, option, title, popupText, () -> {return true;});
    }


    /**
     * Builds one option row: a checkbox, an info toolbar with popupText, and a refresher closing
     * over the checkbox, option and predicate c, which must return a Boolean.
     */
    private void a(Composite p, final ToolOption option, String title, String popupText, Supplier c) {

        Composite exportHolder = new Composite(p, SWT.NONE);
        exportHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        exportHolder.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Button checkbox = new Button(exportHolder, SWT.CHECK);
        checkbox.setText(title);

        // The listener is attached before the refresher is registered, so the Selection event the
        // refresher sends reaches it.
        checkbox.addSelectionListener(new SelectionToggleListener(this, option));

        SwtUtils.createToolBar(exportHolder, popupText);

        // Registered here but not run; it first runs at the end of createOptionsSection through
        // refreshOptions.
        refreshers.add((Runnable)() -> {

                // Value is 1 only when a tool was located and it reports support for this option's
                // flag, otherwise 0; for example, a null featureChecker gives 0.
                int disableFlags = featureChecker != null && featureChecker.supportsFlag(option.getFlag()) ? 1 : 0;



                // Enabled only when the predicate holds and the flag is supported; for example,
                // OPLOG with a DatabaseSource stays disabled even if the tool supports it.
                checkbox.setEnabled((boolean) c.get() && disableFlags != 0);

                // Checked only if the box ended up enabled and the exporter's other options
                // already contain this option, so a disabled box is always shown unchecked.
                checkbox.setSelection(checkbox.getEnabled() && exporter.getOtherOptions().containsKey(option) && disableFlags != 0);


                // notify the listeners of the updated selection
                checkbox.notifyListeners(SWT.Selection, new Event());

        });


    }


    /**
     * Re-evaluates the tool and every checkbox against the exporter's current source; called after
     * the options section is built and on each settings change.
     */
    private void refreshOptions() {
        // Read again on each call because the source can change between calls; the same
        // ConnectionTreeSource cast applies.
        Connection4 con = ((ConnectionTreeSource)exporter.getSource()).getConnection();


        if (con != null) {
            try {
                // On success a new DumpClient replaces the previous one. The warning row is then
                // excluded from the grid, hidden and the parent laid out again, so its space
                // collapses instead of leaving a gap.
                featureChecker = app.cyretor.DumpClient.createFor(con, AppProperties.getInstance());
                ((org.eclipse.swt.layout.GridData)optionsGroup2.getLayoutData()).exclude = true;
                optionsGroup2.setVisible(false);
                optionsGroup2.getParent().layout();
            } catch (t3.utils.tool.ToolLocationException e) {
                ((org.eclipse.swt.layout.GridData)optionsGroup2.getLayoutData()).exclude = false;
                optionsGroup2.setVisible(true);

                // Tool not found: the row is included and shown again with this message before the
                // parent is laid out.
                messageLabel.setText(noToolMessage);
                optionsGroup2.getParent().layout();

                org.pmw.tinylog.Logger.error(e);
            }
        } else {
            ((org.eclipse.swt.layout.GridData)optionsGroup2.getLayoutData()).exclude = false;
            optionsGroup2.setVisible(true);
            // No connection: the row is shown with the no-connection message.
            messageLabel.setText(noConnectionMessage);
            optionsGroup2.getParent().layout();
        }





        // Refreshers run last because each one reads featureChecker as just updated.
        refreshers.forEach((Consumer<Runnable>) Runnable::run);
    }


    @Override
    protected void onSettingsChanged(ExportSourceChange changed) {
        // Parent handling runs first, then the tool and checkboxes are re-evaluated. For example,
        // switching from a server source to a database source disables OPLOG and, if the tool
        // supports it, enables the users-and-roles option.
        super.onSettingsChanged(changed);
        refreshOptions();
    }


    @Override
    public void onChange(Object newValue) {
        // Delegates to refreshPreview, which this class overrides with an empty body.
        refreshPreview();
    }


    @Override
    public void openSourceInfo() {
        // Nothing to select without export settings or a source.
        if ( getExportSettings() == null || getExportSettings().getSource() == null ){
            return;
        }

        // Selects the source in the main window's tree by its connection id, database name and
        // collection name.
        AppWindow.getInstance().selectTreePathById(getExportSettings().getSource().getConnectionId(), getExportSettings().getSource().getDatabaseName(), getExportSettings().getSource().getCollectionName());
    }

}
