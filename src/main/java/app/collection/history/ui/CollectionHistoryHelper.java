/*
 * Manages the collection-history feature switch and its side effects on the UI. The switch is kept
 * in AppProperties, and the code changes it on license changes, on explicit enable or disable
 * calls, and from the suggest dialog. After each change it refreshes the expanded database nodes
 * of the connection tree, or closes open history tabs. It also answers whether a connection or
 * collection may use history at all, and whether inserts, updates and deletes are recorded. The
 * answer depends on the license, on shared-connection status, and on the global or per-connection
 * settings.
 */
package app.collection.history.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreeView;
import app.model.ShareableResource;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.NamedThread;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.EnablementSetting;
import app.utils.settings.AppProperties;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.DatabaseNode;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;
import t3.utils.dock.tabs.TabItem2;

public class CollectionHistoryHelper {

    /**
     * Brings the history switch in line with the current license, then refreshes the tree with no
     * follow-up action.
     */
    public static void refreshHistoryState() {

        if (AppInfo.getLicense().getEdition() == Edition.FREE) {

            // The free edition closes every open history tab first, so no tab stays open on a
            // feature the edition lacks.
            final List<CollectionHistoryTab> tabHistories = findHistoryTabs();
            for (final CollectionHistoryTab history : tabHistories) {
                history.getTabItem().dispose();
            }

            // Saves whether history was on before forcing it off, so a later upgrade can turn it
            // back on; reversing these two setters would always store false.
            AppProperties.getInstance().setCollectionHistoryWasInUse(AppProperties.getInstance().isEnableCollectionHistory());
            AppProperties.getInstance().setEnableCollectionHistory(false);
            AppProperties.getInstance().saveProperties();

        } else if (AppInfo.getLicense().getStatus().isActive()) {

            // For an active non-free license, history is switched back on only when the remembered
            // flag is present and true; an absent or false flag leaves the setting untouched.
            final Optional<Boolean> collectionHistoryWasInUse = AppProperties.getInstance()
                    .getCollectionHistoryWasInUse();

            if (collectionHistoryWasInUse.isPresent()) {
                if (collectionHistoryWasInUse.get()) {
                    AppProperties.getInstance().setEnableCollectionHistory(true);
                    AppProperties.getInstance().saveProperties();
                }
            }
        }

        // The empty callback means only the tree refresh matters here.
        runAfterRefresh(() -> {
        });
    }

    /**
     * Turns history on globally, persists it, and refreshes the expanded database nodes so the
     * tree shows the change.
     */
    public static void enableHistory() {
        AppProperties.getInstance().setEnableCollectionHistory(true);
        AppProperties.getInstance().saveProperties();

        runAfterRefresh(() -> {
        });
    }

    public static void disableHistory() {
        // Like refreshHistoryState, this records the prior state before overwriting it with false.
        AppProperties.getInstance().setCollectionHistoryWasInUse(AppProperties.getInstance().isEnableCollectionHistory());
        AppProperties.getInstance().setEnableCollectionHistory(false);
        AppProperties.getInstance().saveProperties();

        AppWindow.getInstance().getResultsView().reloadSelectedItem();

        // Open history tabs are closed after the setting is saved and the selected tree item is
        // reloaded.
        final List<CollectionHistoryTab> tabHistories = findHistoryTabs();
        for (final CollectionHistoryTab history : tabHistories) {
            history.getTabItem().dispose();
        }
    }

    /**
     * Walks every tab host, skips null or disposed ones, and collects the tabs whose content is a
     * CollectionHistoryTab. It returns an empty list when there are none.
     */
    public static List<CollectionHistoryTab> findHistoryTabs() {
        final List<CollectionHistoryTab> tabHistories = new ArrayList<>();
        final Collection<ExecutionContext> allTabsInWindow = ExecutionContext.getAllHosts();
        for (final ExecutionContext value : allTabsInWindow) {
            if (value != null && !value.isDisposed()) {
                final TabItem2[] items = value.getAllItems();
                for (TabItem2 tabItem : items) {
                    final BaseComposite baseComposite4Tab = tabItem.getContent();
                    if (baseComposite4Tab instanceof CollectionHistoryTab) {
                        final CollectionHistoryTab tabHistory = (CollectionHistoryTab) baseComposite4Tab;
                        tabHistories.add(tabHistory);
                    }
                }
            }
        }

        return tabHistories;
    }

    /**
     * Offers the enable dialog for one collection, but only when every gate passes. History must
     * be available for the license, the connection's setting must not be disabled, the collection
     * flag must be false, and the connection must not be shared.
     */
    public static void showEnableDialog(final Shell parent, final Connection3 connection, final String dbName,
                                        final String collectionName) {
        final EnablementSetting enablementSetting = connection.getDetails().getHistorySetting();
        // A missing per-collection flag counts as disabled, so no dialog is shown for collections
        // without a stored flag.
        final boolean collectionHistoryDisabled = connection.getFlagOptional(dbName, collectionName).orElse(true);
        final boolean isSharedConnection = isSharedConnection(connection.getId());

        if (!isHistoryAvailable() || enablementSetting.isDisabled() || collectionHistoryDisabled || isSharedConnection) {
            return;
        }

        // Suppress suggest dialog depending on the flag in Preference
        final int suppress = AppProperties.getInstance().getBookmarks().getInt("EnableCollectionHistoryNotificationKey_v2");

        // The dialog opens only while the stored value is negative and global history is off.
        // Storing the answer below, 0 or 1 for the two buttons, stops it from appearing again.
        if (!(suppress < 0) || AppProperties.getInstance().isEnableCollectionHistory())
            return;

        final EnableHistoryDialog enableHistoryDialog = new EnableHistoryDialog(parent);

        int returnCode = enableHistoryDialog.open();
        // The raw return code is stored whatever it is, so any later non-negative code also
        // suppresses the dialog.
        AppProperties.getInstance().getBookmarks().setInt("EnableCollectionHistoryNotificationKey_v2",
                returnCode);

        switch (returnCode) {
            case EnableHistoryDialog.OPTION_ENABLE:
                TelemetryLogger.INSTANCE.logCollectionHistoryEnabledViaSuggestDialog();
                AppProperties.getInstance().setEnableCollectionHistory(true);
                // The checkbox choices from the dialog become the global delete and update capture
                // settings before saving.
                AppProperties.getInstance().setCaptureDocumentDeletion(enableHistoryDialog.isRecordDeletion());
                AppProperties.getInstance().setCaptureDocumentUpdate(enableHistoryDialog.isRecordUpdate());
                AppProperties.getInstance().saveProperties();

                // Once the tree refresh settles, the chosen collection is expanded so the user can
                // find its history.
                runAfterRefresh(() -> expandAndSelect(connection, dbName, collectionName));
                break;

            case EnableHistoryDialog.OPTION_DONT_ENABLE:
                AppProperties.getInstance().setEnableCollectionHistory(false);
                AppProperties.getInstance().saveProperties();
                break;
        }
    }

    /**
     * Refreshes every expanded DatabaseNode, then runs the callback on a new thread. That thread
     * waits at most one second for all refreshes to report back through the latch.
     */
    private static void runAfterRefresh(Runnable whenRefreshed) {
        Object expandedElements[] = AppWindow.getInstance().getResultsView().getViewer()
                .getExpandedElements();

        List<DatabaseNode> topLevelNodes = new ArrayList<>();
        for (Object expandedElement : expandedElements) {
            if (expandedElement instanceof DatabaseNode) {
                topLevelNodes.add((DatabaseNode) expandedElement);
            }
        }

        // The latch counts one per expanded database node. With none expanded it starts at zero
        // and the wait returns at once.
        CountDownLatch latch = new CountDownLatch(topLevelNodes.size());

        for (DatabaseNode topLevelNode : topLevelNodes) {
            AppWindow.getInstance().getResultsView().refreshNodeThen(topLevelNode, latch::countDown);
        }

        NamedThread refreshMonitor = new NamedThread(() -> {
            try {
                try {
                    // The await result is ignored. If, for example, 2 of 3 refreshes finish within
                    // the second, the callback still runs after the timeout.
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // doesn't really matter
                }
                // The callback runs on this background thread, so any UI work inside it must move
                // to the UI thread itself, as expandAndSelect does.
                whenRefreshed.run();
            } catch (Exception e) {
                Logger.error(e);
                Thread.currentThread().interrupt();
            }
        }, "Terminal statement executor");
        refreshMonitor.start();
    }

    /**
     * Fetches the database, then on the UI thread expands its tree node and the named collection's
     * node one level each.
     */
    private static void expandAndSelect(Connection3 connection, String dbName,
                                        String collectionName) {
        connection.fetchDatabase(
                dbName,
                e -> SwtUtils.runInUiThread(() -> {
                    final ConnectionTreeView resultsView = AppWindow.getInstance()
                            .getResultsView();
                    final DatabaseNode dbNode = resultsView.getConnectionNode(connection)
                            .findChild(dbName);

                    resultsView.getViewer().expandToLevel(dbNode, 1);

                    // Collections are loaded only if not yet loaded, with an empty completion
                    // callback, before the collection node is looked up.
                    if (!dbNode.hasLoadedCollections()) {
                        dbNode.loadContents(field -> {
                        });
                    }

                    final Object collNode = dbNode
                            .findCollection(collectionName);
                    resultsView.getViewer().expandToLevel(collNode, 1);
                })
        );
    }

    /**
     * History is unavailable for robo or limited licenses.
     */
    public static boolean isHistoryAvailable() {
        return !AppInfo.getLicense().isRobo() && !AppInfo.getLicense().isLimited();
    }

    /**
     * Combines license availability, non-shared status and the connection's own setting;
     * isHistoryEnabledForConnection applies the same three checks starting from a Connection3.
     */
    public static boolean isHistoryEnabledFor(Connection4 connection4, UUID connectionId) {
        return isHistoryAvailable() && !isSharedConnection(connectionId) && !connection4.getHistorySetting().isDisabled();
    }

    public static boolean isHistoryEnabledForConnection(final Connection3 connection) {
        final Connection4 connection4 = connection.getDetails();
        return isHistoryAvailable() && !isSharedConnection(connection.getId()) && !connection4.getHistorySetting().isDisabled();
    }

    /**
     * Prompting needs history enabled for the connection and a stored collection flag that is
     * false; a missing flag gives false.
     */
    public static boolean shouldPromptForConnection(final Connection3 connection, final String dbName,
                                                    final String collectionName) {
        final boolean collectionHistoryDisabled = connection.getFlagOptional(dbName, collectionName).orElse(true);
        return isHistoryEnabledForConnection(connection) && !collectionHistoryDisabled;
    }

    /**
     * return is history is enabled or disabled for the connection
     * Note that history can be on, but particular documents changes operations
     * can be ignored
     */
    public static boolean isRecordingOn(final Connection3 connection) {
        EnablementSetting setting = connection.getDetails().getHistorySetting();
        // With the global option chosen, the application-wide switch decides; otherwise the
        // connection's own enabled state does.
        return setting.isUseGlobal()
                ? AppProperties.getInstance().isEnableCollectionHistory()
                : setting.isEnabled();
    }

    /**
     * Without the global setting the per-connection update flag is used; a recording-off
     * connection never records updates.
     */
    public static boolean isRecordingUpdates(final Connection3 connection) {
        EnablementSetting setting = connection.getDetails().getHistorySetting();
        // Example: useGlobal true, global history on, global update capture off gives false;
        // global history off gives false whatever the capture setting.
        return isRecordingOn(connection) && (setting.isUseGlobal()
                ? AppProperties.getInstance().isCaptureDocumentUpdate()
                : setting.isUpdateEnabled());
    }

    /**
     * Same structure as isRecordingUpdates; the per-connection branch returns isDeleteEnabled.
     */
    public static boolean isRecordingDeletes(final Connection3 connection) {
        EnablementSetting setting = connection.getDetails().getHistorySetting();
        return isRecordingOn(connection) && (setting.isUseGlobal()
                ? AppProperties.getInstance().isCaptureDocumentDeletion()
                : setting.isDeleteEnabled());
    }

    /**
     * A connection counts as shared only when it is absent from the local connection list, is
     * found in the store by UUID, and has a folder id. An unknown id gives false.
     */
    public static boolean isSharedConnection(final UUID connectionId) {
        // Any match in the local list short-circuits to not shared, before the UUID lookup.
        if (ConnectionManager2.getInstance().getStore().getStore().getConnections().stream().anyMatch(ci -> ci.getId().equals(connectionId))) {
            return false;
        }
        final ShareableResource connection = ConnectionManager2.getInstance().getStore().findConnectionInfoByUuid(connectionId);
        return connection != null && connection.getFolderId() != null;
    }
}
