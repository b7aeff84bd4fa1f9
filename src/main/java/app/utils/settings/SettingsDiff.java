/*
 * Compares two AppProperties objects setting by setting and returns the names of those that
 * differ. compareSettings runs a fixed sequence of Objects.equals checks on paired getters and
 * adds one string key per mismatch. Partway through, it hands the same list to
 * ProxySettings.compareProxySettings, so proxy keys land among the others. The keys are literals
 * chosen per check and often differ from the getter names, so the list describes changes in its
 * own vocabulary.
 */
package app.utils.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingsDiff {
    /**
     * Both arguments must be non-null, as must the proxy settings, IntelliShell state and AI model
     * they return, because those results are dereferenced directly. The returned list holds keys
     * in the order the checks run.
     */
    public static List compareSettings(AppProperties props1, AppProperties props2) {
        // A raw, mutable ArrayList owned by the caller; it starts empty, so a result with no
        // entries means every checked pair matched.
        List diffs = new ArrayList();


        // Objects.equals boxes primitive results and compares them by value. For object results it
        // treats two nulls as equal and one null as a difference; for example, true against false
        // adds "readOnlyLockPreset".
        if (!java.util.Objects.equals(props1.isReadOnlyLockPreset(), props2.isReadOnlyLockPreset())) {
            diffs.add("readOnlyLockPreset");
        }
        // The key is "installationUUID" although the getter is getAnonymousId; the output carries
        // only the key, so renaming a getter leaves the output unchanged.
        if (!Objects.equals(props1.getAnonymousId(), props2.getAnonymousId())) {
            diffs.add("installationUUID");
        }
        if (!java.util.Objects.equals(props1.isShowDbInCollectionsTab(), props2.isShowDbInCollectionsTab())) {
            diffs.add("showDbInCollectionTabs");
        }

        if (!java.util.Objects.equals(props1.hasImportedExternalConnectionsFlag(), props2.hasImportedExternalConnectionsFlag())) {
            diffs.add("hasImportedExternalConnections");
        }
        if (!Objects.equals(props1.getTheme(), props2.getTheme())) {
            diffs.add("theme");
        }
        // Reported as "defaultDocumentsView"; the key "defaultCollectionView" belongs to
        // getDefaultCollectionViewType further down, so the two are easy to swap when editing.
        if (!Objects.equals(props1.getDefaultCollectionView(), props2.getDefaultCollectionView())) {
            diffs.add("defaultDocumentsView");
        }
        if (!Objects.equals(props1.getInitNumDocsInDocsView(), props2.getInitNumDocsInDocsView())) {
            diffs.add("initNumDocsInDocsView");
        }
        // Some keys keep an is prefix, such as this one and "isAutoExpandFirstDoc", while most
        // drop it; only the literal matters.
        if (!Objects.equals(props1.megaShellLoadResourceFileFlag(), props2.megaShellLoadResourceFileFlag())) {
            diffs.add("isUseMongoRcFile");
        }

        // The path is compared whether or not the flag above is set, so either key can appear
        // alone.
        if (!java.util.Objects.equals(props1.getShellMongoRcFilePath(), props2.getShellMongoRcFilePath())) {
            diffs.add("mongoRcFilePath");
        }

        // Time zone and format are separate entries; changing only the format yields just
        // "dateDisplayFormat".
        if (!java.util.Objects.equals(props1.getDateDisplayTz(), props2.getDateDisplayTz())) {
            diffs.add("dateDisplayTimeZone");
        }
        if (!Objects.equals(props1.getDateDisplayFormat(), props2.getDateDisplayFormat())) {
            diffs.add("dateDisplayFormat");
        }

        if (!java.util.Objects.equals(props1.isCheckForUpdatesCommercialFlag(), props2.isCheckForUpdatesCommercial())) {
            diffs.add("checkForUpdates");
        }

        // The key wording differs from the getter, but a change in either direction adds it.
        if (!java.util.Objects.equals(props1.isDisableBackgroundUpdaterFlag(), props2.isDisableBackgroundUpdaterFlag())) {
            diffs.add("autoDownloadUpdatesInBackground");
        }

        // This check and the five that follow are independent; turning on icons in the tree view
        // alone adds only "showTypeIconsTreeView".
        if (!java.util.Objects.equals(props1.isShowProjectionSort(), props2.isShowProjectionSort())) {
            diffs.add("showProjectionSort");
        }

        if (!java.util.Objects.equals(props1.isShowTypeIconsTreeView(), props2.isShowTypeIconsTreeView())) {
            diffs.add("showTypeIconsTreeView");
        }

        if (!java.util.Objects.equals(props1.isShowTypeIconsTableView(), props2.isShowTypeIconsTableView())) {
            diffs.add("showTypeIconsTableView");
        }

        if (!java.util.Objects.equals(props1.isShowTypeColorsTreeView(), props2.isShowTypeColorsTreeView())) {
            diffs.add("showTypeColorsTreeView");
        }

        if (!java.util.Objects.equals(props1.isShowTypeColorsTableView(), props2.isShowTypeColorsTableView())) {
            diffs.add("showTypeColorsTableView");
        }

        if (!java.util.Objects.equals(props1.isExpandEmbeddedFieldsTableView(), props2.isExpandEmbeddedFieldsTableView())) {
            diffs.add("expandEmbeddedFieldsTableView");
        }

        // Delegates to ProxySettings, which appends up to six of its own keys to this same list,
        // so proxy keys sit between "expandEmbeddedFieldsTableView" and
        // "allowMultipleCollectionTabs".
        props1.getProxySettings().compareProxySettings(props2.getProxySettings(), diffs);

        if (!java.util.Objects.equals(props1.isAllowMultipleCollectionTabs(), props2.isAllowMultipleCollectionTabs())) {
            diffs.add("allowMultipleCollectionTabs");
        }

        // The key is "showConnectionManagerOnStartup" for the getter isStartupWithCm.
        if (!java.util.Objects.equals(props1.isStartupWithCm(), props2.isStartupWithCm())) {
            diffs.add("showConnectionManagerOnStartup");
        }

        if (!java.util.Objects.equals(props1.isAutoExpandFirstDoc(), props2.isAutoExpandFirstDoc())) {
            diffs.add("isAutoExpandFirstDoc");
        }


        if (!java.util.Objects.equals(props1.getSaveApplicationState(), props2.getSaveApplicationState())) {
            diffs.add("saveApplicationState");
        }


        if (!java.util.Objects.equals(props1.isShowWhatsNewPageOnUpdate(), props2.isShowWhatsNewPageOnUpdate())) {
            diffs.add("showWhatsNewPageOnUpdate");
        }

        // Numeric values are compared exactly after boxing: 100 against 200 adds "maxNumBackOps",
        // while equal numbers add nothing.
        if (!java.util.Objects.equals(props1.getMaxNumberBackOps(), props2.getMaxNumberBackOps())) {
            diffs.add("maxNumBackOps");
        }


        // Each font attribute has its own key, so changing only the height, say from 12 to 14,
        // adds just "editorFontHeight".
        if (!java.util.Objects.equals(props1.getEditorFontName(), props2.getEditorFontName())) {
            diffs.add("editorFontName");
        }

        if (!java.util.Objects.equals(props1.getEditorFontStyle(), props2.getEditorFontStyle())) {
            diffs.add("editorFontStyle");
        }

        if (!java.util.Objects.equals(props1.getEditorFontHeight(), props2.getEditorFontHeight())) {
            diffs.add("editorFontHeight");
        }

        if (!java.util.Objects.equals(props1.getEditorTabWidth(), props2.getEditorTabWidth())) {
            diffs.add("editorTabWidth");
        }


        // The first installed version, the telemetry switch and the accepted EULA versions are
        // checked in that order, each with its own key.
        if (!java.util.Objects.equals(props1.getFirstInstalledAppVersion(), props2.getFirstInstalledAppVersion())) {
            diffs.add("firstInstalledAppVersion");
        }

        if (!java.util.Objects.equals(props1.isSendAnonymousTelemetryDataFlag(), props2.isSendAnonymousTelemetryDataFlag())) {
            diffs.add("sendAnonymousTelemetryData");
        }

        // Object-valued results rely on the returned type's equals; if that type used identity
        // equality, two separately loaded but equal values would be reported as a change.
        if (!java.util.Objects.equals(props1.getAcceptedEulaVersions(), props2.getAcceptedEulaVersions())) {
            diffs.add("acceptedEulaVersions");
        }


        if (!java.util.Objects.equals(props1.getDefaultIdType(), props2.getDefaultIdType())) {
            diffs.add("defaultIdType");
        }


        // The aggregation and map-reduce result tab flags are checked separately and add distinct
        // keys.
        if (!java.util.Objects.equals(props1.isRetainPrevAggregationResultTabs(), props2.isRetainPrevAggregationResultTabs())) {
            diffs.add("retainPreviousAggregationResultTabs");
        }


        if (!java.util.Objects.equals(props1.isRetainPrevMapReduceResultTabs(), props2.isRetainPrevMapReduceResultTabs())) {
            diffs.add("retainPreviousMapReduceResultTabs");
        }

        if (!java.util.Objects.equals(props1.getNumColsDocsView(), props2.getNumColsDocsView())) {
            diffs.add("numColsDocsView");
        }

        if (!java.util.Objects.equals(props1.getNumChildrenTreeView(), props2.getNumChildrenTreeView())) {
            diffs.add("numChildrenTreeView");
        }


        // Paired with "defaultDocumentsView" above; this key is for the view type getter.
        if (!java.util.Objects.equals(props1.getDefaultCollectionViewType(), props2.getDefaultCollectionViewType())) {
            diffs.add("defaultCollectionView");
        }

        // getPropertiesFileVersion is reported under the key "originalVersion".
        if (!java.util.Objects.equals(props1.getPropertiesFileVersion(), props2.getPropertiesFileVersion())) {
            diffs.add("originalVersion");
        }


        // Name and email are checked one by one, so editing all three adds three keys in this
        // order.
        if (!java.util.Objects.equals(props1.getUserFirstName(), props2.getUserFirstName())) {
            diffs.add("userFirstName");
        }
        if (!java.util.Objects.equals(props1.getUserLastName(), props2.getUserLastName())) {
            diffs.add("userLastName");
        }
        if (!java.util.Objects.equals(props1.getUserEmail(), props2.getUserEmail())) {
            diffs.add("userEmail");
        }
        // Reported as "trialsForVersions", dropping the Set suffix of the getter.
        if (!java.util.Objects.equals(props1.getTrialsForVersionsSet(), props2.getTrialsForVersionsSet())) {
            diffs.add("trialsForVersions");
        }

        if (!java.util.Objects.equals(props1.isLicenseTampered(), props2.isLicenseTampered())) {
            diffs.add("isLicenseTampered");
        }


        if (!java.util.Objects.equals(props1.getDefaultSchemaScanOrder(), props2.getDefaultSchemaScanOrder())) {
            diffs.add("defaultSchemaScanOrder");
        }


        // Layout mode, history size and toast duration are checked back to back, and their order
        // here is the order they appear in the result.
        if (!java.util.Objects.equals(props1.getTableViewAutoSizeMode(), props2.getTableViewAutoSizeMode())) {
            diffs.add("tableViewAutoSizeMode");
        }
        if (!java.util.Objects.equals(props1.getMaxHistorySize(), props2.getMaxHistorySize())) {
            diffs.add("maxHistorySize");
        }

        if (!java.util.Objects.equals(props1.getToastNotificationDuration(), props2.getToastNotificationDuration())) {
            diffs.add("toastNotificationDuration");
        }


        // Sort column and direction of the connection manager are separate keys, as are those of
        // the query manager further down.
        if (!java.util.Objects.equals(props1.getConnectionManagerSortColumn(), props2.getConnectionManagerSortColumn())) {
            diffs.add("connectionManagerSortColumn");
        }

        if (!java.util.Objects.equals(props1.getConnectionManagerSortDirection(), props2.getConnectionManagerSortDirection())) {
            diffs.add("connectionManagerSortDirection");
        }


        if (!java.util.Objects.equals(props1.getWordWrapStates(), props2.getWordWrapStates())) {
            diffs.add("wordWrapStates");
        }

        if (!java.util.Objects.equals(props1.getShortcutManager(), props2.getShortcutManager())) {
            diffs.add("shortcutManager");
        }


        // Reads the flag through getIntelliShellState on both sides. The key matches the
        // FeatureFlags member pinIntelliShellTabsByDefault, and enableQueryAssistByDefault further
        // down is handled the same way.
        if (!java.util.Objects.equals(props1.getIntelliShellState().isPinIntelliShellTabsByDefault(), props2.getIntelliShellState().isPinIntelliShellTabsByDefault())) {
            diffs.add("pinIntelliShellTabsByDefault");
        }

        // getAutoOpenVqb maps to "isAutoOpenVQB", with different capitalisation.
        if (!java.util.Objects.equals(props1.getAutoOpenVqb(), props2.getAutoOpenVqb())) {
            diffs.add("isAutoOpenVQB");
        }

        if (!java.util.Objects.equals(props1.isTrackOpenedCollection(), props2.isTrackOpenedCollection())) {
            diffs.add("trackOpenedCollection");
        }

        // The getter ends in Flag, but the key is "isQueryBuilderAutoCompletionEnabled".
        if (!java.util.Objects.equals(props1.isQueryBuilderAutoCompletionFlag(), props2.isQueryBuilderAutoCompletionFlag())) {
            diffs.add("isQueryBuilderAutoCompletionEnabled");
        }

        if (!java.util.Objects.equals(props1.isShowFunctionsInConnectionTree(), props2.isShowFunctionsInConnectionTree())) {
            diffs.add("showFunctionsInConnectionTree");
        }

        if (!java.util.Objects.equals(props1.isShowUsersInConnectionTree(), props2.isShowUsersInConnectionTree())) {
            diffs.add("showUsersInConnectionTree");
        }

        if (!java.util.Objects.equals(props1.isShowRolesInConnectionTree(), props2.isShowRolesInConnectionTree())) {
            diffs.add("showRolesInConnectionTree");
        }

        // Bundled shell and tool versions are compared exactly, whatever their format.
        if (!java.util.Objects.equals(props1.getBundledShellVersion(), props2.getBundledShellVersion())) {
            diffs.add("bundledShellVersion");
        }

        if (!java.util.Objects.equals(props1.getBundledToolsVersionV2(), props2.getBundledToolsVersionV2())) {
            diffs.add("bundledToolsVersionV2");
        }

        if (!java.util.Objects.equals(props1.getIntelliShellState().isEnableQueryAssistByDefault(), props2.getIntelliShellState().isEnableQueryAssistByDefault())) {
            diffs.add("enableQueryAssistByDefault");
        }

        // Column widths are checked separately for the two connection manager lists, each with its
        // own key.
        if (!java.util.Objects.equals(props1.getMongoColumnWidths(), props2.getMongoColumnWidths())) {
            diffs.add("mongoConnectionManagerColumnWidths");
        }
        if (!java.util.Objects.equals(props1.getSqlColumnWidths(), props2.getSqlColumnWidths())) {
            diffs.add("sqlConnectionManagerColumnWidths");
        }

        if (!java.util.Objects.equals(props1.isAutoActivationStatusOnSqlTabFlag(), props2.isAutoActivationStatusOnSqlTabFlag())) {
            diffs.add("autoActivationStatusOnSqlTab");
        }

        if (!java.util.Objects.equals(props1.isShowNonCommTermsFlag(), props2.isShowNonCommTermsFlag())) {
            diffs.add("showNonCommTerms");
        }

        if (!java.util.Objects.equals(props1.isShowValueSearchAdvancedOptions(), props2.isShowValueSearchAdvancedOptions())) {
            diffs.add("showValueSearchAdvancedOptions");
        }

        // A null path against any non-null value counts as changed, since Objects.equals treats
        // null as different from every object.
        if (!java.util.Objects.equals(props1.getLastOpenedFilePath(), props2.getLastOpenedFilePath())) {
            diffs.add("lastOpenedFilePath");
        }

        if (!java.util.Objects.equals(props1.getAutoRunDefaultIntelliShellQuery(), props2.getAutoRunDefaultIntelliShellQuery())) {
            diffs.add("autoRunDefaultIntelliShellQuery");
        }


        if (!java.util.Objects.equals(props1.getVersionFeaturesShown(), props2.getVersionFeaturesShown())) {
            diffs.add("versionFeaturesShown");
        }

        if (!java.util.Objects.equals(props1.getToolbarIconsSize(), props2.getToolbarIconsSize())) {
            diffs.add("toolbarIconsSize");
        }
        if (!java.util.Objects.equals(props1.isToolbarShowLabelsFlag(), props2.isToolbarShowLabelsFlag())) {
            diffs.add("toolbarShowLabels");
        }


        if (!java.util.Objects.equals(props1.isNumberingTableViewEnabled(), props2.isNumberingTableViewEnabled())) {
            diffs.add("numberingTableViewEnabled");
        }

        // isSwitchToolVersionNeeded is reported as "startupWithBundledToolsUpdate".
        if (!java.util.Objects.equals(props1.isSwitchToolVersionNeeded(), props2.isSwitchToolVersionNeeded())) {
            diffs.add("startupWithBundledToolsUpdate");
        }

        // isSwitchShellVersionSh15 is reported with the key spelled "switchShellVersionSH15".
        if (!java.util.Objects.equals(props1.isSwitchShellVersionSh15(), props2.isSwitchShellVersionSh15())) {
            diffs.add("switchShellVersionSH15");
        }

        // The limit switch and the maximum are independent checks, so a new maximum is reported
        // even while limiting is off.
        if (!java.util.Objects.equals(props1.isShouldLimitIntelliShellResultTabs(), props2.isShouldLimitIntelliShellResultTabs())) {
            diffs.add("shouldLimitIntelliShellResultTabs");
        }
        if (!java.util.Objects.equals(props1.getMaxNumOfIntelliShellOutputTabs(), props2.getMaxNumOfIntelliShellOutputTabs())) {
            diffs.add("maxNumOfIntelliShellOutputTabs");
        }

        if (!java.util.Objects.equals(props1.isAutoCompleteBracketPairs(), props2.isAutoCompleteBracketPairs())) {
            diffs.add("autoCompleteBracketPairs");
        }

        if (!java.util.Objects.equals(props1.getEncryptionMode(), props2.getEncryptionMode())) {
            diffs.add("encryptionMode");
        }


        // Nine collection history checks follow, each adding its own key; none depends on the
        // value of enableCollectionHistory.
        if (!java.util.Objects.equals(props1.isCaptureDocumentUpdateFlag(), props2.isCaptureDocumentUpdateFlag())) {
            diffs.add("captureDocumentUpdate");
        }
        if (!java.util.Objects.equals(props1.isCaptureDocumentDeletionFlag(), props2.isCaptureDocumentDeletionFlag())) {
            diffs.add("captureDocumentDeletion");
        }
        if (!java.util.Objects.equals(props1.isEnableCollectionHistoryFlag(), props2.isEnableCollectionHistoryFlag())) {
            diffs.add("enableCollectionHistory");
        }
        if (!java.util.Objects.equals(props1.getCollectionHistoryStorageSchemaVersion(), props2.getCollectionHistoryStorageSchemaVersion())) {
            diffs.add("collectionHistoryStorageSchemaVersion");
        }
        if (!java.util.Objects.equals(props1.getCollectionHistoryWasInUseValue(), props2.getCollectionHistoryWasInUseValue())) {
            diffs.add("collectionHistoryWasInUse");
        }
        if (!java.util.Objects.equals(props1.isEnablePurgeByDateFlag(), props2.isEnablePurgeByDateFlag())) {
            diffs.add("enablePurgeCollectionHistoryByDateLimit");
        }
        if (!java.util.Objects.equals(props1.isEnablePurgeBySizeFlag(), props2.isEnablePurgeBySizeFlag())) {
            diffs.add("enablePurgeCollectionHistoryBySizeLimit");
        }
        if (!java.util.Objects.equals(props1.getCollectionHistoryPurgePeriod(), props2.getCollectionHistoryPurgePeriod())) {
            diffs.add("collectionHistoryPurgePeriod");
        }
        if (!java.util.Objects.equals(props1.getCollectionHistoryLimit(), props2.getCollectionHistoryLimit())) {
            diffs.add("collectionHistoryLimit");
        }


        // The three notification dates are compared one by one; null on both sides counts as
        // equal.
        if (!java.util.Objects.equals(props1.getDateShownFreeUserNotification1(), props2.getDateShownFreeUserNotification1())) {
            diffs.add("dateShownFreeUserNotification1");
        }
        if (!java.util.Objects.equals(props1.getDateShownFreeUserNotification2(), props2.getDateShownFreeUserNotification2())) {
            diffs.add("dateShownFreeUserNotification2");
        }
        if (!java.util.Objects.equals(props1.getDateShownFreeUserNotification3(), props2.getDateShownFreeUserNotification3())) {
            diffs.add("dateShownFreeUserNotification3");
        }


        if (!java.util.Objects.equals(props1.getCurrentTestingActions(), props2.getCurrentTestingActions())) {
            diffs.add("currentTestingActions");
        }


        // Tree, table and editor color definitions are each compared as one object through equals,
        // not entry by entry.
        if (!java.util.Objects.equals(props1.getTreeViewColorDefinitions(), props2.getTreeViewColorDefinitions())) {
            diffs.add("treeViewColorDefinitions");
        }
        if (!java.util.Objects.equals(props1.getTableViewColorDefinitions(), props2.getTableViewColorDefinitions())) {
            diffs.add("tableViewColorDefinitions");
        }
        if (!java.util.Objects.equals(props1.getEditorColorDefinitions(), props2.getEditorColorDefinitions())) {
            diffs.add("editorColorDefinitions");
        }


        // The keys spell JDBC in capitals while the getters use Jdbc.
        if (!java.util.Objects.equals(props1.getLastLoadedFileNameOracleJdbc(), props2.getLastLoadedFileNameOracleJdbc())) {
            diffs.add("lastLoadedFileNameOracleJDBC");
        }
        if (!java.util.Objects.equals(props1.getLastLoadedFileNameDb2Jdbc(), props2.getLastLoadedFileNameDb2Jdbc())) {
            diffs.add("lastLoadedFileNameDB2JDBC");
        }
        if (!java.util.Objects.equals(props1.getLastLoadedFileNameSybaseJdbc(), props2.getLastLoadedFileNameSybaseJdbc())) {
            diffs.add("lastLoadedFileNameSybaseJDBC");
        }


        if (!java.util.Objects.equals(props1.isDoNotShowTeamSharingIntroTab(), props2.isDoNotShowTeamSharingIntroTab())) {
            diffs.add("doNotShowTeamSharingIntroTab");
        }
        if (!java.util.Objects.equals(props1.isEnableTeamSharing(), props2.isEnableTeamSharing())) {
            diffs.add("enableTeamSharing");
        }

        if (!java.util.Objects.equals(props1.getQueryManagerSortColumn(), props2.getQueryManagerSortColumn())) {
            diffs.add("queryManagerSortColumn");
        }

        if (!java.util.Objects.equals(props1.getQueryManagerSortDirection(), props2.getQueryManagerSortDirection())) {
            diffs.add("queryManagerSortDirection");
        }

        // Onboarding, pane state and collection tab auto activation follow, each a single equality
        // check.
        if (!java.util.Objects.equals(props1.hasFinishedOnboardingFlag(), props2.hasFinishedOnboardingFlag())) {
            diffs.add("hasFinishedOnboarding");
        }

        if (!java.util.Objects.equals(props1.isMyResourcesPaneExpandedFlag(), props2.isMyResourcesPaneExpandedFlag())) {
            diffs.add("myResourcesPaneExpanded");
        }

        if (!java.util.Objects.equals(props1.isAutoActivationStatusOnCollectionTabFlag(), props2.isAutoActivationStatusOnCollectionTabFlag())) {
            diffs.add("autoActivationStatusOnCollectionTab");
        }

        if (!java.util.Objects.equals(props1.isSwitchToolVersionTo1009(), props2.isSwitchToolVersionTo1009())) {
            diffs.add("switchToolVersionTo1009");
        }

        // The AI helper enabled flag, model, temperature and provider settings are checked in this
        // order.
        if (!java.util.Objects.equals(props1.isAiHelperEnabled(), props2.isAiHelperEnabled())) {
            diffs.add("aiHelperEnabled");
        }

        // Compares the results of name() rather than the model objects, so two models with the
        // same name count as unchanged; getAiHelperModel must not return null on either side.
        if (!java.util.Objects.equals(props1.getAiHelperModel().name(), props2.getAiHelperModel().name())) {
            diffs.add("aiHelperModel");
        }

        // No tolerance is applied, so any difference in the temperature values adds the key.
        if (!java.util.Objects.equals(props1.getAiHelperTemperature(), props2.getAiHelperTemperature())) {
            diffs.add("aiHelperTemperature");
        }

        // The OpenAI and Azure settings objects are each compared as one unit through their own
        // equals. A difference anywhere inside one that equals covers is reported only by that
        // single key.
        if (!Objects.equals(props1.getOpenAiSettings(), props2.getOpenAiSettings())) {
            diffs.add("openAiSettings");
        }
        if (!Objects.equals(props1.getAzureAiSettings(), props2.getAzureAiSettings())) {
            diffs.add("azureAiSettings");
        }

        if (!java.util.Objects.equals(props1.isAutoRunDefaultCollectionQuery(), props2.isAutoRunDefaultCollectionQuery())) {
            diffs.add("autoRunDefaultCollectionQuery");
        }

        // Settings without a check above never appear in the result, even if they differ between
        // the two objects.
        return diffs;
    }
}
