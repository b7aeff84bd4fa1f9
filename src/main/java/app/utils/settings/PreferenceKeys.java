/*
 * Holds the string keys under which application settings are named, as static constants on an enum
 * that has no values. getPreferencesList gathers a subset of these keys into a new list. Public
 * constants can be named from any package; the rest are package-private, so only
 * app.utils.settings code reaches them by name. getPreferencesList still hands the string values
 * of many package-private keys to any caller.
 */
package app.utils.settings;

import java.util.ArrayList;
import java.util.List;

public enum PreferenceKeys {
    /**
     * The lone semicolon declares zero enum constants, so PreferenceKeys has no instances and
     * exists only to hold the static members below.
     */
    ;

    /**
     * These keys are public, unlike most keys here, so code outside app.utils.settings can name
     * them; neither icon key is added by getPreferencesList.
     */
    public static final String KEY_SHOW_TYPE_ICONS_TREE_VIEW = "showTypeIconsTreeView";
    public static final String KEY_SHOW_TYPE_ICONS_TABLE_VIEW = "showTypeIconsTableView";

    /**
     * All four proxy keys are in getPreferencesList, added there in the order enabled, host, port,
     * protocol rather than the order declared here.
     */
    public static final String KEY_PROXY_PROTOCOL = "proxyProtocol";
    public static final String KEY_PROXY_HOST = "proxyHost";
    public static final String KEY_PROXY_PORT = "proxyPort";
    public static final String KEY_PROXY_ENABLED = "proxyEnabled";

    /**
     * Public like the icon keys above, and likewise absent from getPreferencesList.
     */
    public static final String KEY_SHOW_TYPE_COLORS_TREE_VIEW = "showTypeColorsTreeView";
    public static final String KEY_SHOW_TYPE_COLORS_TABLE_VIEW = "showTypeColorsTableView";

    /**
     * Both license-manager proxy keys are in getPreferencesList, but in different places: the
     * config key sits between the two connection manager sort keys, and the use-different key is
     * in the second block of adds.
     */
    public static final String KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER = "useDifferentProxyConfigForLicenseManager";
    public static final String KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManager";

    /**
     * All three color-definition keys are in getPreferencesList, added in the reverse of this
     * order: editor, table view, tree view.
     */
    public static final String KEY_TREE_VIEW_COLOR_DEFINITIONS = "treeViewColorDefinitions";
    public static final String KEY_TABLE_VIEW_COLOR_DEFINITIONS = "tableViewColorDefinitions";
    public static final String KEY_EDITOR_COLOR_DEFINITIONS = "editorColorDefinitions";

    /**
     * The three AI helper keys are added near the end of getPreferencesList, just before the
     * collection auto-run key.
     */
    public static final String KEY_AI_HELPER_ENABLED = "aiHelperEnabled";
    public static final String KEY_AI_HELPER_MODEL = "aiHelperModel";
    public static final String KEY_AI_HELPER_TEMPERATURE = "aiHelperTemperature";

    /**
     * Public, but unlike the AI helper keys above, neither of these two is in getPreferencesList.
     */
    public static final String KEY_OPEN_AI_SETTINGS = "openAiSettings";
    public static final String KEY_AZURE_AI_SETTINGS = "azureAiSettings";

    /**
     * From here on, constants are package-private unless marked public. The two file-version keys
     * are different strings, so a map can hold entries under both; neither key is in
     * getPreferencesList.
     */
    static final String KEY_FILE_VERSION_LEGACY = "VERSION";
    static final String KEY_FILE_VERSION = "PropertiesFileVersion";
    static final String KEY_ACCEPTED_EULAS = "acceptedEulaVersions";

    static final String KEY_CHECK_FOR_UPDATES = "checkForUpdates";
    static final String KEY_LUUID_ENCODING = "EncodingLUUID";
    /**
     * Both this key and the encoding key are in getPreferencesList. Only the string reaches list
     * callers, so they see AnonymousID, not the constant name.
     */
    static final String KEY_INSTALLATION_UUID = "AnonymousID";

    /**
     * This key is in getPreferencesList, added between the column count key and the tree child
     * count key.
     */
    static final String KEY_INIT_NUM_DOCS_IN_DOCS_VIEW = "initNumDocsInDocsView";

    @Deprecated
    static final String KEY_USE_MEGA_SHELL_EXECUTABLE_ON_PATH = "useMegaShellExecutableOnPath";
    @Deprecated
    static final String KEY_MEGA_SHELL_EXECUTABLE_PATH = "megaShellExecutablePath";

    /**
     * The two mega shell keys that are not deprecated are not in getPreferencesList either.
     */
    static final String KEY_MEGA_SHELL_LOAD_RESOURCE_FILE = "megaShellLoadResourceFile";
    static final String KEY_MEGA_SHELL_ENTER_EXECUTES = "megaShellEnterExecutes";

    /**
     * The string defCollView does not share a spelling with KEY_DEFAULT_COLLECTION_VIEW further
     * down, whose string is defaultCollectionViewType; only that second key is in
     * getPreferencesList.
     */
    static final String KEY_DEFAULT_DOCUMENTS_VIEW = "defCollView";

    /**
     * Both date display keys are in getPreferencesList, right after the theme key and the default
     * collection view key.
     */
    static final String KEY_DATE_DISPLAY_TIMEZONE = "dateDisplayTZ";
    static final String KEY_DATE_DISPLAY_FORMAT = "dateDisplayFormat";

    /**
     * KEY_CHECK_FOR_UPDATES is in getPreferencesList but this commercial variant is not; the two
     * strings differ by the suffix, so each one names its own entry.
     */
    static final String KEY_CHECK_FOR_UPDATES_COMMERCIAL = "checkForUpdatesCommercial";
    static final String KEY_SHOW_PROJECTION_SORT = "showProjectionSort";
    /**
     * The string startupWithCM is much shorter than the constant name; lookups go by the string,
     * and this key is not in getPreferencesList.
     */
    static final String KEY_SHOW_CONNECTION_MANAGER_ON_STARTUP = "startupWithCM";
    static final String KEY_SORT_ORDER = "keysSortOrder";
    static final String KEY_JSON_VIEW_FORMAT = "jsonViewFormat";
    static final String KEY_AUTO_EXPAND_FIRST = "autoExpandFirstDoc";
    static final String KEY_ALLOW_MULTIPLE_COLLECTION_TABS = "allowMultipleCollectionTabs";
    /**
     * These two constant names end in _KEY, but their strings carry no such suffix; neither key is
     * in getPreferencesList.
     */
    static final String KEY_INTELLISHELL_RETAIN_PREVIOUS_RESULT_TABS_KEY = "IntelliShellRetainPreviousResultTabs";
    static final String KEY_INTELLISHELL_SHOW_RAW_SHELL_OUTPUT_KEY = "IntelliShellShowRawShellOutput";
    /**
     * This key is in getPreferencesList; the three task monitor keys after it are not.
     */
    static final String KEY_MAX_NUMBER_BACK_OPS = "maxNumberBackOps";
    static final String KEY_TASKMONITOR_FILTEROPTIONS = "taskMonitorFilterOps";
    static final String KEY_TASKMONITOR_AUTOREFRESH_PERIOD = "taskMonitorAutoRefreshPeriod";
    static final String KEY_TASKMONITOR_SLOW_DEF = "taskMonitorSlowDefinition";
    /**
     * getPreferencesList adds the font name key once in each block, so the name appears twice in
     * the returned list; the style and height keys appear once each.
     */
    static final String KEY_EDITOR_FONT_NAME = "editorFontName";
    static final String KEY_EDITOR_FONT_STYLE = "editorFontStyle";
    static final String KEY_EDITOR_FONT_HEIGHT = "editorFontHeight";
    /**
     * The constant says disabled while the string says unchecked; any lookup matches on
     * uncheckedImportSources, whatever the constant is called.
     */
    static final String KEY_DISABLED_IMPORT_SOURCES = "uncheckedImportSources";
    @Deprecated
    static final String KEY_SHELL_EXECUTABLE_PATH_SOURCE = "shellExecutablePathSource";
    static final String KEY_SERVER_STATUS_CHARTS_PERIOD_MILLIS = "serverStatusPeriodMillis";
    static final String KEY_SERVER_STATUS_CHARTS_SELECTED_CHARTS = "serverStatusSelectedCharts";

    static final String KEY_SHOW_DB_IN_COLLECTIONS_TAB = "showDbInCollectionsTab";

    static final String KEY_HAS_IMPORTED_EXTERNAL_CONNECTIONS = "hasImportedExternalConnections";

    static final String KEY_FIRST_INSTALLED_APP_VERSION = "firstInstalledAppVersion";
    /**
     * This key is in getPreferencesList. Its string carries a suffix the constant name lacks, so
     * an entry under plain sendAnonymousTelemetryData would be a different key.
     */
    static final String KEY_SEND_ANONYMOUS_TELEMETRY_DATA = "sendAnonymousTelemetryDataFV32";

    /**
     * KEY_THEME is the first entry that getPreferencesList adds.
     */
    static final String KEY_THEME = "theme";
    @Deprecated
    static final String KEY_TOOL_EXECUTABLE_PATH_MAP = "toolExecutablePathMap";
    /**
     * getPreferencesList adds this source-map key three times in a row, while the deprecated
     * path-map key just above is not added at all.
     */
    static final String KEY_TOOL_EXECUTABLE_SOURCE_MAP = "toolExecutableSourceMap";

    static final String KEY_DEFAULT_ID_TYPE = "defaultIdType";
    static final String KEY_READ_ONLY_PRESET = "readOnlyLockPreset";

    static final String KEY_DISMISSED_NOTIFICATIONS = "dismissedNotifications";

    /**
     * The string differs from the deprecated toolExecutablePathMap only by the missing suffix, so
     * the two keys never match each other in a string comparison; neither is in
     * getPreferencesList.
     */
    static final String KEY_EXECUTABLE_TOOL_MAP = "toolExecutablePath";

    static final String KEY_MONGORC_FILE_PATH = "shellMongoRcFilePath";

    static final String KEY_RETAIN_PREVIOUS_RESULT_TABS_AGGREGATION = "retainPrevAggregationResultTabs";
    static final String KEY_RETAIN_PREVIOUS_RESULT_TABS_MAPREDUCE = "retainPrevMapReduceResultTabs";

    static final String KEY_NUM_COLS_DOCS_VIEW = "numColsDocsView";

    /**
     * getPreferencesList adds this key second, right after the theme.
     */
    static final String KEY_DEFAULT_COLLECTION_VIEW = "defaultCollectionViewType";
    static final String KEY_NUM_CHILDREN_TREE_VIEW = "numChildrenTreeView";
    static final String KEY_DISABLE_BACKGROUND_UPDATER = "disableBackgroundUpdater";

    static final String KEY_TASKMONITOR_EXPIRED_OPERATIONS_TIMEOUT = "taskMonitorExpiredOperationsTimeout";
    static final String KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW = "expandEmbeddedFieldsTableView";
    static final String KEY_INTELLISHELL_AUTO_ACTIVATION_STATUS_KEY = "IntelliShellAutoActivationStatus";

    /**
     * None of the three user name and email keys is in getPreferencesList.
     */
    static final String KEY_USER_FIRST_NAME = "userFirstName";
    static final String KEY_USER_LAST_NAME = "userLastName";
    static final String KEY_USER_EMAIL = "userEmail";

    static final String KEY_EDITOR_TAB_WIDTH = "editorTabWidth";

    @SuppressWarnings("unused")
    static final String KEY_TYPE_COLOR_SLOTS = "typeColorSlots";
    @SuppressWarnings("unused")
    static final String KEY_TYPE_COLOR_ASSIGNMENTS = "typeColorAssignments";

    @SuppressWarnings("unused")
    static final String KEY_TRIALS_FOR_VERSIONS = "trialsForVersions";

    @SuppressWarnings("unused")
    static final String KEY_LICENSE_TAMPERED = "isLicenseTampered";

    /**
     * Public, with the WeakerAccess inspection also suppressed. This first bundled-tools key is
     * not in getPreferencesList, but the V2 key below is.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String KEY_BUNDLED_TOOLS_VERSION = "bundledToolsVersion";

    static final String KEY_DEFAULT_SCHEMA_SCAN_ORDER = "defaultSchemaScanOrder";

    /**
     * Of these four keys, all but the autosize mode key are in getPreferencesList; the constant
     * KEY_STORE_KEY maps to the string keyStore.
     */
    static final String KEY_TABLE_VIEW_AUTOSIZE_MODE = "tableViewAutoSizeMode";
    static final String KEY_STORE_KEY = "keyStore";
    static final String KEY_HISTORY_SIZE = "maxHistorySize";
    static final String KEY_TOAST_NOTIFICATION_DURATION = "toastNotificationDuration";

    /**
     * Both sort keys are in getPreferencesList, with the license-manager proxy config key added
     * between them.
     */
    static final String KEY_CONNECTION_MANAGER_SORT_COLUMN = "connectionManagerSortColumn";
    static final String KEY_CONNECTION_MANAGER_SORT_DIRECTION = "connectionManagerSortDirection";

    static final String KEY_RECENT_CONNECTIONS_LIMIT = "recentConnectionsLimit";

    /**
     * The three connection tree visibility keys are in getPreferencesList, in the same order as
     * declared here.
     */
    static final String KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE = "showFunctionsInConnectionTree";

    static final String KEY_SHOW_USERS_IN_CONNECTION_TREE = "showUsersInConnectionTree";
    static final String KEY_SHOW_ROLES_IN_CONNECTION_TREE = "showRolesInConnectionTree";

    /**
     * Public; getPreferencesList adds the V2 tools key first and then this shell key.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String KEY_BUNDLED_SHELL_VERSION = "bundledShellVersion";

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final String KEY_BUNDLED_TOOLS_VERSION_V2 = "bundledToolsVersionV2";

    static final String KEY_MONGO_CONNECTION_MANAGER_COLUMN_WIDTHS = "mongoConnectionManagerColumnWidths";
    static final String KEY_SQL_CONNECTION_MANAGER_COLUMN_WIDTHS = "sqlConnectionManagerColumnWidths";
    static final String KEY_AUTO_ACTIVATION_STATUS_ON_SQL_TAB = "autoActivationStatusOnSqlTab";

    static final String KEY_SHOW_NONCOMM_TERMS = "showNonCommTerms";

    /**
     * This key is in getPreferencesList, right after the save-application-state key.
     */
    static final String KEY_AUTO_OPEN_VQB = "autoOpenVQB";

    static final String KEY_SHOW_VALUE_SEARCH_ADVANCED_OPTIONS = "showValueSearchAdvancedOptions";

    static final String KEY_LAST_OPENED_FILE_PATH = "lastOpenedFilePath";

    static final String KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY = "autoRunDefaultIntelliShellQuery";

    static final String KEY_VERSION_FEATURES_SHOWN = "versionFeaturesShown";

    /**
     * The icon size key and the show-labels key are in getPreferencesList. The numbering key is
     * not, and its string says Enabled where the constant says SHOWN.
     */
    static final String KEY_TOOLBAR_ICONS_SIZE = "toolbarIconsSize";
    static final String KEY_TOOLBAR_SHOW_LABELS = "toolbarShowLabels";
    static final String KEY_NUMBERING_TABLE_VIEW_SHOWN = "numberingTableViewEnabled";

    static final String KEY_SSO_ENABLED = "ssoEnabled";
    static final String KEY_SSO_DOMAIN_NAME = "ssoDomainName";
    static final String KEY_SHOW_TOOLS_UPDATE_ON_STARTUP = "startupWithBundledToolsUpdate";
    static final String KEY_SWITCH_SHELL_VERSION_SH_15 = "switchShellVersionSH15";

    /**
     * Both keys are in getPreferencesList but far apart: the flag comes after the three source-map
     * entries, and the count after the query-assist key. The count's string says OutputTabs, not
     * ResultTabs.
     */
    static final String KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS = "shouldLimitIntelliShellResultTabs";
    static final String KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS = "maxNumOfIntelliShellOutputTabs";

    /**
     * The bracket-pair key is in getPreferencesList; the encryption mode key is not.
     */
    static final String KEY_AUTO_COMPLETE_BRACKET_PAIRS = "autoCompleteBracketPairs";
    static final String KEY_ENCRYPTION_MODE = "encryptionMode";

    static final String KEY_TRACK_OPENED_COLLECTION = "trackOpenedCollection";

    /**
     * Of this group, the enable key, both enable-limit flags, the purge period and the limit are
     * in getPreferencesList in declaration order. The was-in-use key and the three free-user
     * notification keys are skipped.
     */
    static final String KEY_COLLECTION_HISTORY_ENABLE = "enableCollectionHistory";
    static final String KEY_COLLECTION_HISTORY_WAS_IN_USE = "collectionHistoryWasInUse";
    static final String KEY_COLLECTION_HISTORY_ENABLE_DATE_LIMIT = "enablePurgeCollectionHistoryByDateLimit";
    static final String KEY_COLLECTION_HISTORY_ENABLE_SIZE_LIMIT = "enablePurgeCollectionHistoryBySizeLimit";
    static final String KEY_COLLECTION_HISTORY_PURGE_PERIOD = "collectionHistoryPurgePeriod";
    static final String KEY_COLLECTION_HISTORY_LIMIT = "collectionHistoryLimit";
    static final String KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_1 = "dateShownFreeUserNotification1";
    static final String KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_2 = "dateShownFreeUserNotification2";
    static final String KEY_DATE_SHOWN_FREE_USER_NOTIFICATION_3 = "dateShownFreeUserNotification3";

    /**
     * The team sharing intro key and the enable key are in getPreferencesList; the testing actions
     * key is not.
     */
    static final String KEY_CURRENT_TESTING_ACTIONS = "currentTestingActions";
    static final String KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO = "doNotShowTeamSharingIntroTab";
    static final String KEY_ENABLE_TEAM_SHARING = "enableTeamSharing";

    static final String KEY_QUERY_MANAGER_SORT_COLUMN = "queryManagerSortColumn";
    static final String KEY_QUERY_MANAGER_SORT_DIRECTION = "queryManagerSortDirection";

    static final String KEY_HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";

    static final String KEY_CAPTURE_DOCUMENT_UPDATE = "captureDocumentUpdate";
    static final String KEY_CAPTURE_DOCUMENT_DELETION = "captureDocumentDeletion";

    static final String KEY_COLLECTION_HISTORY_STORAGE_SCHEMA_VERSION = "collectionHistoryStorageSchemaVersion";

    static final String KEY_MY_RESOURCES_EXPANDED = "myResourcesPaneExpanded";

    static final String KEY_AUTO_ACTIVATION_STATUS_ON_COLLECTION_TAB = "autoActivationStatusOnCollectionTab";

    static final String KEY_SWITCH_TOOL_VERSION_1009 = "switchToolVersionTo1009";

    static final String KEY_AUTO_RUN_DEFAULT_COLLECTION_QUERY = "autoRunDefaultCollectionQuery";

    static final String KEY_IS_WELCOME_PAGE_ENABLED = "isWelcomePageEnabled";
    static final String KEY_WHATS_NEW_HIGHEST_VERSION_SHOWN = "whatsNewHighestVersionShown";

    /**
     * The save-application-state key and the what's-new-on-update key are in getPreferencesList;
     * the welcome page key and the highest-shown key above them are not.
     */
    static final String KEY_SAVE_APPLICATION_STATE = "saveApplicationState";
    static final String KEY_SHOW_WHATS_NEW_ON_UPDATE = "showWhatsNewPageOnUpdate";

    /**
     * This key is in getPreferencesList, just before the back-ops maximum.
     */
    static final String KEY_IS_QUICKSTART_ON_STARTUP_ENABLED = "isQuickstartOnStartupEnabled";

    static final String KEY_WORD_WRAP_STATES = "wordWrapStates";
    static final String KEY_SHELL_OUTPUT_LIMIT = "shellOutputLimit";

    /**
     * This is the last key added in the first block of getPreferencesList.
     */
    static final String KEY_SHORTCUT_MANAGER = "shortcutManager";

    /**
     * Of this closing group, only the query-assist key is in getPreferencesList; the pin key, the
     * autocompletion key and the three JDBC file name keys are not.
     */
    static final String KEY_PIN_INTELLISHELL_TABS_BY_DEFAULT = "pinIntelliShellTabsByDefault";
    static final String KEY_QUERY_BUILDER_AUTOCOMPLETION = "queryBuilderAutoCompletion";
    static final String KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT = "enableQueryAssistByDefault";
    static final String KEY_LAST_LOADED_FILE_NAME_ORACLE_JDBC = "lastLoadedFileNameOracleJDBC";
    static final String KEY_LAST_LOADED_FILE_NAME_DB2_JDBC = "lastLoadedFileNameDB2JDBC";
    static final String KEY_LAST_LOADED_FILE_NAME_SYBASE_JDBC = "lastLoadedFileNameSybaseJDBC";

    /**
     * Builds a new ArrayList on each call, so a caller can change its result without affecting
     * later calls. Entries keep the order of the add calls, and duplicates are not removed. The
     * return type is a raw List, even though every element added is one of the string constants
     * above.
     */
    public static List getPreferencesList(){
        List <String> preferencesList = new ArrayList<>();
        preferencesList.add(KEY_THEME);
        preferencesList.add(KEY_DEFAULT_COLLECTION_VIEW);
        preferencesList.add(KEY_DATE_DISPLAY_TIMEZONE);
        preferencesList.add(KEY_DATE_DISPLAY_FORMAT);
        preferencesList.add(KEY_AUTO_COMPLETE_BRACKET_PAIRS);
        preferencesList.add(KEY_EXPAND_EMBEDDED_FIELDS_TABLE_VIEW);
        preferencesList.add(KEY_SAVE_APPLICATION_STATE);
        preferencesList.add(KEY_AUTO_OPEN_VQB);
        preferencesList.add(KEY_ALLOW_MULTIPLE_COLLECTION_TABS);
        preferencesList.add(KEY_TOOLBAR_ICONS_SIZE);
        preferencesList.add(KEY_TOOLBAR_SHOW_LABELS);
        preferencesList.add(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE);
        preferencesList.add(KEY_SHOW_USERS_IN_CONNECTION_TREE);
        preferencesList.add(KEY_SHOW_ROLES_IN_CONNECTION_TREE);
        preferencesList.add(KEY_TRACK_OPENED_COLLECTION);
        preferencesList.add(KEY_TOOL_EXECUTABLE_SOURCE_MAP);
        // Adding the same constant again gives equal strings in neighbouring positions, so the
        // source-map key fills three slots in a row.
        preferencesList.add(KEY_TOOL_EXECUTABLE_SOURCE_MAP);
        preferencesList.add(KEY_TOOL_EXECUTABLE_SOURCE_MAP);
        preferencesList.add(KEY_SHOULD_LIMIT_INTELLISHELL_RESULT_TABS);
        preferencesList.add(KEY_EDITOR_FONT_NAME);
        preferencesList.add(KEY_SORT_ORDER);
        preferencesList.add(KEY_NUM_COLS_DOCS_VIEW);
        preferencesList.add(KEY_INIT_NUM_DOCS_IN_DOCS_VIEW);
        preferencesList.add(KEY_NUM_CHILDREN_TREE_VIEW);
        preferencesList.add(KEY_AUTO_EXPAND_FIRST);
        preferencesList.add(KEY_DEFAULT_ID_TYPE);
        preferencesList.add(KEY_DEFAULT_SCHEMA_SCAN_ORDER);
        preferencesList.add(KEY_HISTORY_SIZE);
        preferencesList.add(KEY_TOAST_NOTIFICATION_DURATION);
        preferencesList.add(KEY_EDITOR_COLOR_DEFINITIONS);
        preferencesList.add(KEY_TABLE_VIEW_COLOR_DEFINITIONS);
        preferencesList.add(KEY_TREE_VIEW_COLOR_DEFINITIONS);
        preferencesList.add(KEY_BUNDLED_TOOLS_VERSION_V2);
        preferencesList.add(KEY_BUNDLED_SHELL_VERSION);
        preferencesList.add(KEY_AUTO_RUN_DEFAULT_INTELLISHELL_QUERY);
        preferencesList.add(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT);
        preferencesList.add(KEY_MAX_NUM_OF_INTELLISHELL_RESULT_TABS);
        preferencesList.add(KEY_PROXY_ENABLED);
        preferencesList.add(KEY_PROXY_HOST);
        preferencesList.add(KEY_PROXY_PORT);
        preferencesList.add(KEY_PROXY_PROTOCOL);
        preferencesList.add(KEY_CONNECTION_MANAGER_SORT_COLUMN);
        preferencesList.add(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER);
        preferencesList.add(KEY_CONNECTION_MANAGER_SORT_DIRECTION);
        preferencesList.add(KEY_SHOW_WHATS_NEW_ON_UPDATE);
        preferencesList.add(KEY_SEND_ANONYMOUS_TELEMETRY_DATA);
        preferencesList.add(KEY_CHECK_FOR_UPDATES);
        preferencesList.add(KEY_DISABLE_BACKGROUND_UPDATER);
        preferencesList.add(KEY_IS_QUICKSTART_ON_STARTUP_ENABLED);
        preferencesList.add(KEY_MAX_NUMBER_BACK_OPS);
        preferencesList.add(KEY_COLLECTION_HISTORY_ENABLE);
        preferencesList.add(KEY_COLLECTION_HISTORY_ENABLE_DATE_LIMIT);
        preferencesList.add(KEY_COLLECTION_HISTORY_ENABLE_SIZE_LIMIT);
        preferencesList.add(KEY_COLLECTION_HISTORY_PURGE_PERIOD);
        preferencesList.add(KEY_COLLECTION_HISTORY_LIMIT);
        preferencesList.add(KEY_LUUID_ENCODING);
        preferencesList.add(KEY_INSTALLATION_UUID);
        preferencesList.add(KEY_STORE_KEY);
        preferencesList.add(KEY_SHORTCUT_MANAGER);

        // These ten adds come after the first block, so they take the last positions in the
        // returned list; the font name key here is its second occurrence.
        preferencesList.add(KEY_EDITOR_FONT_NAME);
        preferencesList.add(KEY_EDITOR_FONT_STYLE);
        preferencesList.add(KEY_EDITOR_FONT_HEIGHT);
        preferencesList.add(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER);
        preferencesList.add(KEY_DO_NOT_SHOW_TEAM_SHARING_INTRO);
        preferencesList.add(KEY_ENABLE_TEAM_SHARING);
        preferencesList.add(KEY_AI_HELPER_ENABLED);
        preferencesList.add(KEY_AI_HELPER_MODEL);
        preferencesList.add(KEY_AI_HELPER_TEMPERATURE);
        preferencesList.add(KEY_AUTO_RUN_DEFAULT_COLLECTION_QUERY);
        return preferencesList;
    }
}
