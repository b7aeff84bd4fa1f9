/*
 * Keeps one tab per saved task across the application. It records which tab composite shows which
 * task id in a bidirectional map. Callers reach the private open*At methods either through
 * openItem, which switches on the task type, or through the public open* overloads, which pass
 * position -1. Some of these methods first run a feature check. All of them then call createTab,
 * which focuses an already-open tab or builds a new one through a factory lambda and records it. A
 * dispose listener removes the mapping when the tab closes, and isOpen, refresh and registerTab
 * all read that same map.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;

import t3.compare.ui.ComparisonSet;
import t3.compare.ui.ComparisonTab;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import t3.eldanex.gui.scriptjob.model.ScriptJob;
import t3.eldanex.gui.intellishell.tab.IntelliShellScriptTab;
import t3.eldanex.gui.migration2.MigrationFromSqlTab;
import t3.eldanex.gui.migration.MigrationToSqlTab;
import t3.eldanex.gui.reschema.ReschemaPane;
import app.task2.BsonArchiveImportTask;
import app.task2.BsonFolderImportTask;
import app.task2.CollectionImportJob;
import app.task2.ComparisonTask;
import app.task2.CsvImportTask;
import app.task2.DataMaskingTask;
import app.task2.ExportTask;
import app.task2.IntelliShellScriptTask;
import app.task2.JsonImportTask;
import app.task2.MigrationFromSqlTask;
import app.task2.MigrationToSqlTask;
import app.task2.ReschemaTask;
import app.task2.SqlImportTask;
import app.task2.Task;
import app.task.ui.Refreshable;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.export.jsonimport.BsonArchiveImportTab;
import app.utils.export.jsonimport.BsonFolderImportTab;
import app.utils.export.jsonimport.CollectionImportTab;
import app.utils.export.jsonimport.CsvImportTab;
import app.utils.export.jsonimport.JsonImportTab;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.tab.ExportTab;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

public class OpenTabManager {

    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static OpenTabManager instance;
    /**
     * Read once, when the singleton is constructed, so AppWindow.getInstance must already return
     * the window by then.
     */
    private AppWindow appWindow = AppWindow.getInstance();
    /**
     * Maps a task id (UUID) to the composite showing it; as a BiMap it also keeps values unique,
     * so one composite can sit under only one id, and inverse() gives the lookup from composite
     * back to id.
     */
    private BiMap tabsByItemId = HashBiMap.create();

    public static OpenTabManager getInstance() {
        if (instance == null)
            instance = new OpenTabManager();
        return instance;
    }

    private OpenTabManager() {
    }

    /**
     * True only while a tab for this task id is mapped; entries disappear when the tab's control
     * is disposed.
     */
    public boolean isOpen(Task task) {
        return this.tabsByItemId.containsKey(task.getId());
    }

    /**
     * Walks every execution context host and activates the view in the first one that contains it;
     * if no host holds it, nothing happens.
     */
    private void focusTab(BaseComposite view) {
        for (ExecutionContext context : (Collection<ExecutionContext>) ExecutionContext.getAllHosts()) {
            if (context.findItemFor(view) != null) {
                context.activateItem(view);
                view.setFocus();
                break;
            }
        }
    }

    /**
     * Returns true after bringing an existing tab forward, telling callers to skip creating a
     * duplicate.
     */
    private boolean focusExisting(Task task) {
        if (this.isOpen(task)) {
            this.focusTab((BaseComposite) this.tabsByItemId.get(task.getId()));
            return true;
        }
        return false;
    }

    /**
     * Handles three cases keyed on the composite: unknown, so it is added and disposal tracking
     * attached; known under a different id, so its old key is removed before the new put, which
     * HashBiMap would otherwise reject because the value is already bound; known under the same
     * id, so nothing changes. Example: a tab under id A re-registered with id B ends with only B
     * mapped to it.
     */
    public void registerTab(BaseComposite tab, UUID uuid) {
        UUID existing = (UUID) tabsByItemId.inverse().get(tab);
        if (existing == null) {
            tabsByItemId.put(uuid, tab);
            trackDisposal(tab);
        } else if (!existing.equals(uuid)) {
            // the tab now shows another item, so re-key it
            tabsByItemId.remove(existing);
            tabsByItemId.put(uuid, tab);
        }
    }

    /**
     * Removal goes through the inverse map, by composite rather than by id, so it still finds the
     * entry after registerTab has re-keyed the tab.
     */
    private void trackDisposal(Control tab) {
        tab.addDisposeListener(event -> tabsByItemId.inverse().remove(tab));
    }

    /**
     * Dispatches on the task type to the matching private opener, keeping the given context and
     * position; a type with no case here is ignored.
     */
    public void openItem(ExecutionContext context, int position, Task task) {
        switch (task.getTaskType()) {
            case EXPORT:
                openExportAt(context, position, (ExportTask) task);
                break;
            case RESCHEMA:
                openReschemaAt(context, position, (ReschemaTask) task);
                break;
            case MIGRATION_TO_SQL:
                openMigrationToSqlAt(context, position, (MigrationToSqlTask) task);
                break;
            case MIGRATION_FROM_SQL:
                openMigrationFromSqlAt(context, position, (MigrationFromSqlTask) task);
                break;
            case DATA_MASKING:
                openDataMaskingAt(context, position, (DataMaskingTask) task);
                break;
            case DCS:
                openDataCompareAt(context, position, (ComparisonTask) task);
                break;
            case JSON_IMPORT:
                openJsonImportAt(context, position, (JsonImportTask) task);
                break;
            case CSV_IMPORT:
                openCsvImportAt(context, position, (CsvImportTask) task);
                break;
            case SQL_IMPORT:
                openSqlImportAt(context, position, (SqlImportTask) task);
                break;
            case COLLECTION_IMPORT:
                openCollectionImportAt(context, position, (CollectionImportJob) task);
                break;
            case BSON_FOLDER_IMPORT:
                openBsonFolderImportAt(context, position, (BsonFolderImportTask) task);
                break;
            case BSON_ARCHIVE_IMPORT:
                openBsonArchiveImportAt(context, position, (BsonArchiveImportTask) task);
                break;
            case INTELLISHELL_SCRIPT:
                openIntelliShellScriptAt(context, position, (IntelliShellScriptTask) task);
                break;
        }
    }

    /**
     * Focuses the tab of the task if it is already open, otherwise creates a new tab
     * whose content is built by the given factory.
     */
    private void createTab(ExecutionContext context, int position, Task task,
                           Function factory) {
        // The duplicate check comes before the context fallback, so an open tab is focused even
        // when the given context is null or disposed.
        if (this.focusExisting(task)) {
            return;
        }

        // A missing or disposed context is replaced by the main window's tab area, and the
        // requested position is dropped to -1 because it referred to the old context.
        if (context == null || context.isDisposed()) {
            position = -1;
            context = this.appWindow.getTabArea();
        }

        TabContainer folder = context.getActiveFolder();
        // The item is created in the context's active folder at the given position before its
        // content exists, because the factory needs the item as a parent reference.
        TabItem2 item = context.createItem(folder, position, false);
        item.setShowClose(true);
        // The factory receives a ConnectionContext built from this manager, the item, the folder
        // and the task; every lambda below builds its tab from connection.parent and
        // connection.tabItem and must return a BaseComposite, given the cast.
        BaseComposite composite = (BaseComposite) factory.apply(new ConnectionContext(this, item, folder, task));
        // The tab title always comes from the stored task's name, whatever object the factory
        // built the content from.
        item.setText(task.getName());
        item.setControl(composite);
        context.addItem(item);
        appWindow.applyLightFlags(AppWindow.getShell());
        // Tracking and mapping happen only after the item has been added, so if the factory
        // throws, no entry is recorded for the task.
        trackDisposal(composite);
        // The key is the id of the task passed in, not of any copy the factory made, so later
        // isOpen and refresh calls with the stored task find this tab.
        this.tabsByItemId.put(task.getId(), composite);
    }

    public void openExport(ExportTask task) {
        // A null context makes createTab fall back to the main tab area.
        openExportAt(null, -1, task);
    }

    public void openExportIn(ExecutionContext context, ExportTask task) {
        openExportAt(context, -1, task);
    }

    private void openExportAt(ExecutionContext context, int position, ExportTask task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            // The tab is built and loaded from the result of task.copy() rather than the stored
            // task itself.
            ExportTask exportTask = (ExportTask) task.copy();
            ExportTab tab = ExportTab.createForTask(connection.parent, connection.tabItem, exportTask);
            tab.loadTask(exportTask);
            return tab;
        });
    }

    public void openReschema(ExecutionContext context, ReschemaTask task) {
        openReschemaAt(context, -1, task);
    }

    private void openReschemaAt(ExecutionContext context, int position, ReschemaTask task) {
        // The feature check runs before createTab, so when it fails not even an already-open
        // reschema tab is focused.
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.RESCHEMA))
            return;
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            ReschemaTask rescheTask = (ReschemaTask) task.copy();
            ReschemaPane pane = ReschemaPane.create(connection.parent, connection.tabItem, rescheTask);
            pane.loadJob(rescheTask);
            return pane;
        });
    }

    public void openCsvImport(ExecutionContext context, CsvImportTask task) {
        openCsvImportAt(context, -1, task);
    }

    private void openCsvImportAt(ExecutionContext context, int position, CsvImportTask task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            // The import job handed to the tab is taken from the copy, keeping task and job from
            // the same object.
            CsvImportTask importTask = task.copy();
            return CsvImportTab.createFromImportJob(connection.parent, connection.tabItem, importTask,
                    importTask.getImportJob());
        });
    }

    public void openBsonArchiveImport(ExecutionContext context, BsonArchiveImportTask task) {
        openBsonArchiveImportAt(context, -1, task);
    }

    private void openBsonArchiveImportAt(ExecutionContext context, int position, BsonArchiveImportTask task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            // This factory passes the stored task and its job directly, without calling copy.
            return BsonArchiveImportTab.createFromTask(connection.parent, connection.tabItem,
                    task.getJob(), task);
        });
    }

    public void openBsonFolderImport(ExecutionContext context, BsonFolderImportTask task) {
        openBsonFolderImportAt(context, -1, task);
    }

    private void openBsonFolderImportAt(ExecutionContext context, int position, BsonFolderImportTask task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            return BsonFolderImportTab.create(connection.parent, connection.tabItem,
                    task.getImportJob(), task, task.getSourceFolder());
        });
    }

    /** The BSON folder import task opens its tab under this name. */
    public void openTask(ExecutionContext context, BsonFolderImportTask task) {
        openBsonFolderImport(context, task);
    }

    /** The JSON import task opens its tab under this name. */
    public void register(ExecutionContext context, JsonImportTask task) {
        openJsonImport(context, task);
    }

    public void openCollectionImport(ExecutionContext context, CollectionImportJob task) {
        openCollectionImportAt(context, -1, task);
    }

    private void openCollectionImportAt(ExecutionContext context, int position, CollectionImportJob task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            return CollectionImportTab.forImportJob(connection.parent, connection.tabItem,
                    task, task.getImportJob());
        });
    }

    public void openJsonImport(ExecutionContext context, JsonImportTask task) {
        openJsonImportAt(context, -1, task);
    }

    private void openJsonImportAt(ExecutionContext context, int position, JsonImportTask task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            return JsonImportTab.createFromImportJob(connection.parent, connection.tabItem,
                    task, task.getImportJob());
        });
    }

    public void openSqlImport(ExecutionContext context, SqlImportTask task) {
        openSqlImportAt(context, -1, task);
    }

    private void openSqlImportAt(ExecutionContext context, int position, SqlImportTask task) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SQL_IMPORT))
            return;
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            // Logged inside the factory, so it fires only when a new tab is actually created, not
            // when an existing one is focused or the feature check fails.
            TelemetryLogger.INSTANCE.logOpenedSqlImportTab();
            return SqlImportTab.createFromTask(connection.parent, connection.tabItem,
                    task.getImportJob(), task);
        });
    }

    public void openMigrationFromSql(ExecutionContext context, MigrationFromSqlTask task) {
        openMigrationFromSqlAt(context, -1, task);
    }

    private void openMigrationFromSqlAt(ExecutionContext context, int position, MigrationFromSqlTask task) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SQL_MIGRATION))
            return;
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            TelemetryLogger.INSTANCE.logOpenedMigrationFromSqlTab();
            return MigrationFromSqlTab.createFromJob(connection.parent, connection.tabItem,
                    task.getMigrationJob(), task);
        });
    }

    public void openMigrationToSql(ExecutionContext context, MigrationToSqlTask task) {
        openMigrationToSqlAt(context, -1, task);
    }

    private void openMigrationToSqlAt(ExecutionContext context, int position, MigrationToSqlTask task) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SQL_MIGRATION))
            return;
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            TelemetryLogger.INSTANCE.logOpenedMigrationToSqlTab();
            return MigrationToSqlTab.open(connection.parent, connection.tabItem,
                    task.getMigrationJob(), task);
        });
    }

    private void openIntelliShellScriptAt(ExecutionContext context, int position, IntelliShellScriptTask task) {
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            // One snapshot supplies the job, the tab's task and the loaded state, so all three
            // come from the same object.
            IntelliShellScriptTask scriptTask = task.getTaskSnapshot();
            IntelliShellScriptTab tab = IntelliShellScriptTab.create(connection.parent, connection.tabItem,
                    scriptTask.getJob(), scriptTask);
            tab.load(scriptTask);
            return tab;
        });
    }

    public void openDataCompare(ExecutionContext context, ComparisonTask task) {
        openDataCompareAt(context, -1, task);
    }

    private void openDataCompareAt(ExecutionContext context, int position, ComparisonTask comparisonTask) {
        createTab(context, position, comparisonTask, (Function<ConnectionContext, BaseComposite>) connection -> {
            // Source and target id lists are read from a copy of the comparison, and each list of
            // connections keeps the order of its ids.
            ComparisonSet set = comparisonTask.getComparison().copy();
            List<Connection4> sources = new ArrayList<Connection4>();
            for (UUID uuid : set.getSourceConnectionIds()) {
                // Each id is resolved through the ConnectionManager2 singleton, and the lookup
                // result is cast to Connection4.
                sources.add((Connection4) ConnectionManager2.getInstance().findConnection(uuid));
            }
            List<Connection4> targets = new ArrayList<Connection4>();
            for (UUID uuid : set.getTargetConnectionIds()) {
                targets.add((Connection4) ConnectionManager2.getInstance().findConnection(uuid));
            }
            TelemetryLogger.INSTANCE.logOpenedDataCompareAndSync();
            ComparisonTab tab = ComparisonTab.create(connection.parent, connection.tabItem,
                    comparisonTask, appWindow.getShortcutBinder(), true);
            // The tab receives the resolved connections plus a second copy of the comparison
            // obtained from the task, not the set used for the id lookups.
            tab.setComparisonSet(sources, targets, comparisonTask.getComparison().copy());
            return tab;
        });
    }

    /**
     * Does nothing unless the task has a mapped tab whose control implements Refreshable; in that
     * case it calls execute on it.
     */
    public void refresh(Task task) {
        if (this.isOpen(task)) {
            Control control = (Control) this.tabsByItemId.get(task.getId());
            if (control instanceof Refreshable) {
                ((Refreshable) control).execute();
            }
        }
    }

    public void openDataMasking(ExecutionContext context, DataMaskingTask task) {
        openDataMaskingAt(context, -1, task);
    }

    private void openDataMaskingAt(ExecutionContext context, int position, DataMaskingTask task) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.DATA_MASKING))
            return;
        createTab(context, position, task, (Function<ConnectionContext, BaseComposite>) connection -> {
            TelemetryLogger.INSTANCE.logDataMaskingOpened();
            // The tab gets a copy of the task's job together with the stored task.
            return DataMaskingTab.create(connection.parent, connection.tabItem,
                    task.getJob().copy(), task);
        });
    }


    /**
     * Builds its tab directly instead of through createTab. The context must be non-null because
     * its active folder is read without a fallback. The item is created without a position and
     * added to the main window's tab area rather than to the given context. When bool is true,
     * editUnit(1) is called on the tab after it loads.
     */
    public void openIntelliShellScript(ExecutionContext context, IntelliShellScriptTask task, boolean bool) {
        if (this.focusExisting(task)) {
            return;
        }
        // The tab is constructed on a copy of the job and the stored task, then loaded from the
        // task snapshot in a separate step.
        ScriptJob job = task.getJob().copy();
        String name = task.getName();
        TabContainer folder = context.getActiveFolder();
        TabItem2 tabItem = context.createTabItem(folder, false);
        tabItem.setShowClose(true);
        tabItem.setText(name);

        IntelliShellScriptTab tab = IntelliShellScriptTab.create(folder, tabItem, job, task);
        TelemetryLogger.INSTANCE.logIntelliShellScriptTabOpened();
        tab.load(task.getTaskSnapshot());
        tabItem.setControl(tab);
        appWindow.getTabArea().addItem(tabItem);
        if (bool && null != tab) {
            tab.editUnit(1);
        }
        trackDisposal(tab);
        // Mapped under the stored task's id as in createTab, so a second call with this task
        // focuses this tab instead of opening another.
        this.tabsByItemId.put(task.getId(), tab);
    }


}
