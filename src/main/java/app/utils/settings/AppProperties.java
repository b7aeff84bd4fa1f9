/*
 * Holds the application's user preferences in one shared, mutable instance and converts them to
 * and from a flat key/value map. fillFromMap reads a map written by toMap, possibly by an older
 * build. It gates most keys on the PropertiesFileVersion stored in that map, so older files get
 * defaults and one-time adjustments, while toMap writes the current version number with its keys.
 * Loading and saving go through the AppPropertiesManager in sessionState. Tool and shell paths are
 * resolved by the ProfileVersionResolver and MongoDriverSettings helpers, which all receive this
 * instance. copy() round-trips through toMap and fillFromMap into a non-persistent instance, and a
 * few setters also push values into other singletons or save at once.
 */
package app.utils.settings;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.net.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;


import t3.eldanex.gui.banner.Messages;
import eldanex.gui.recent.HistoryList;
import t3.eldanex.gui.intellishell.IntelliShellTabLimit;
import t3.eldanex.gui.intellishell.ScriptHistory;
import t3.eldanex.gui.aggregation.MaskingRule;
import t3.eldanex.gui.actions.ItemColumn;
import t3.eldanex.gui.sqltab.SqlHistoryStore;
import app.cyretor.VersionResolver;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.ColorUtils;
import app.utils.FeatureFlags;
import app.utils.TextUtils2;
import app.utils.actions.KeyBindings;
import app.utils.connman.RoboMongoConnectionSource;
import t3.utils.connman.apikey.AiProvider;
import t3.utils.connman.apikey.ApiKeyConfig;
import t3.utils.connman.apikey.EncryptedKeyConfig;
import t3.utils.connman.apikey.Temperature;
import t3.utils.connman.version.LicenseDate;
import t3.common.jar.BuildInfo;
import t3.utils.crypto.EncryptionMode;
import t3.utils.crypto.KeyStoreType;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.docsview.AutoSizeMode;
import app.utils.document.FieldType;
import app.utils.export.ExportFormat;
import t3.utils.features.PolicyReader;
import t3.utils.findquery.QueryHistory;
import t3.utils.gui.eula.Fingerprint;
import t3.utils.gui.theming.ThemeMode;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.color.ColorPreset;
import t3.utils.gui.color.ColorScheme;
import t3.utils.gui.color.CustomColor;
import t3.utils.proxy.ProxyParameters;
import t3.utils.settings.binding.SettingsBinder;
import t3.utils.ad.enums.ObjectIdType;
import t3.utils.ad.enums.ViewMode;
import t3.utils.ad.enums.UuidEncoding;
import t3.utils.ad.enums.ProfilerOpType;
import t3.utils.ad.enums.Experiment;
import t3.utils.shell2.CaFileSource;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tool.ToolLocator;
import t3.utils.tool.ToolLocators;
import t3.utils.tool.ToolSource;
import t3.utils.tool.ToolVersion;

public class AppProperties implements VersionResolver {
    /**
     * Written by toMap under "PropertiesFileVersion". fillFromMap runs each gated section whose
     * threshold is at most the loaded number, so a section gated on a new, higher number only runs
     * for files once this value is raised to that number.
     */
    public static final Integer PROPERTIES_VERSION = 74;
    /**
     * Sentinel for the editor font style and height, meaning no value has been chosen or loaded
     * yet.
     */
    public static final int UNSET_INT = -1;

    /**
     * Joins and splits the task monitor filter names, both in toMap and in fillFromMap; the
     * unchecked import sources use a comma instead.
     */
    static final String LIST_SEPARATOR = ";";

    /**
     * Not final: reloadInstance swaps in a new object, so code that cached an earlier reference
     * keeps reading the old settings.
     */
    private static AppProperties INSTANCE = new AppProperties();

    /**
     * Defaults to the application file "properties.dat" in the one- and zero-argument
     * constructors.
     */
    private final Path filePath;
    /**
     * copy() builds its result with false here; the value is only exposed through isPersistent.
     */
    private final boolean persistent;
    /**
     * Given this instance at construction; fillFromMap calls its loadPrimary and loadSecondary for
     * files of version 52 and later.
     */
    private final SettingsBinder settingsBinder = new SettingsBinder(this);
    /**
     * Receives the IntelliShell values in fillFromMap and supplies them again in toMap.
     */
    private final app.utils.settings.FeatureFlags intelliShellSettings = new app.utils.settings.FeatureFlags();

    private final DontAskAgainSettings bookmarks = new DontAskAgainSettings();
    private final WindowStateManager history = new WindowStateManager();
    /**
     * Holds the name strings of ProfilerOpType constants, not the constants, which is the form
     * joined into the saved string.
     */
    private final Set taskMonitorFilterOps = new HashSet<>();
    private final Set serverStatusSelectedCharts = new HashSet<>();

    /**
     * Keyed by the Messages enum; toMap writes each key by its toString and each date as a string,
     * and setDismissedNotifications parses them back.
     */
    private final Map<Messages, LicenseDate> dismissedNotifications = new HashMap<>();
    private final ProxySettings proxySettings = new ProxySettings();
    /**
     * Builder id to Boolean; isWordWrap casts the stored value, so only Boolean values may be put
     * here.
     */
    private final Map wordWrapStates = new HashMap<>();

    private final Map mongoConnectionManagerColumnWidths = new HashMap<>();
    private final Map sqlConnectionManagerColumnWidths = new HashMap<>();

    private final List listeners = new ArrayList<>();
    /**
     * Created with this instance; loadProperties and saveProperties both delegate to it.
     */
    private final AppPropertiesManager sessionState = new AppPropertiesManager(this);
    /**
     * Resolves tool locators for resolveVersion and the tool lookup and store methods, and is used
     * by the one-time tools version switch in fillFromMap.
     */
    private final ProfileVersionResolver toolPaths = new ProfileVersionResolver(this);
    /**
     * Resolves and saves the shell driver descriptor, and is consulted by the one-time shell
     * version switch in fillFromMap.
     */
    private final MongoDriverSettings shellPaths = new MongoDriverSettings(this);

    /**
     * Stays 0 until fillFromMap sees a "PropertiesFileVersion" entry; every gated section compares
     * against it through getPropertiesFileVersion.
     */
    private int propertiesFileVersion = 0;
    /**
     * Only written by setLoading and read by isLoadingInProgress; nothing in this class sets it
     * itself.
     */
    private boolean isLoading = false;
    /**
     * Set once createAnonymousId has produced an id, whether from the default config or a random
     * UUID.
     */
    private boolean anonymousIdCreated = false;
    /**
     * Set by fillFromMap when it generated an anonymous id or reset the bundled tools version to
     * DEFAULT, so a caller can tell the loaded state differs from the file.
     */
    private boolean needsSave = false;
    /**
     * Holds Fingerprint keys; fillFromMap replaces this with the very set object found in the map,
     * and getAcceptedEulaVersions hands out copies.
     */
    private Set acceptedEulaVersions = new HashSet<>();
    private boolean checkForUpdates = true;
    /**
     * Stored as a short code string; getEncodingUuid and setEncodingUuid map it to and from
     * UuidEncoding, and fillFromMap reads it from the "EncodingLUUID" key.
     */
    private String encodingUuid = "RAWUUID";
    private String anonymousId = null;
    private int initNumDocsInDocsView = 50;
    private boolean megaShellLoadResourceFile = false;
    private boolean megaShellEnterExecutes = true;
    private ViewMode defaultCollectionView = ViewMode.TABLE_VIEW;
    private String dateDisplayTz = "UTC";
    private LocaleOption dateDisplayFormat = LocaleOption.ISO;
    private boolean checkForUpdatesCommercial = true;
    private boolean showProjectionSort = true;
    private boolean showTypeIconsTreeView = true;
    private boolean startupWithCm = false;
    private String keysSortOrder = "natural";           // "natural" or "alpha"
    private String jsonViewFormat = "shell";
    private boolean autoExpandFirstDoc = false;         // Expand the First DOC

    private boolean showTypeIconsTableView = true;

    private boolean allowMultipleCollectionTabs = true;

    private int maxNumberBackOps = 5;
    private int taskMonitorAutoRefreshPeriod = 8000;
    private int taskMonitorSlowDefinition = 3;

    private String editorFontName;
    /**
     * Both font fields start at UNSET_INT and only change when a file of version 22 or later
     * carries Integer values for them.
     */
    private int editorFontStyle = UNSET_INT;
    private int editorFontHeight = UNSET_INT;
    private Set uncheckedImportSources = new HashSet<>();
    private int serverStatusPeriodMillis;

    private boolean showDbInCollectionsTab;
    private boolean hasImportedExternalConnections;
    private String firstInstalledAppVersion;
    private boolean sendAnonymousTelemetryData = true;
    private boolean isWelcomePageEnabled = true;

    /**
     * Tool name to ToolSource or CaFileSource properties key; fillFromMap clears and rebuilds it,
     * and "mongo" is handled apart from the other tools.
     */
    private Map toolExecutableSourceMap = new HashMap();
    private ObjectIdType defaultIdType = ObjectIdType.NONE;
    private boolean readOnlyLockPreset = false;

    /**
     * Keyed by each locator's or descriptor's getKey, with its property string as value; rebuilt
     * from the source map and stored paths on every fill.
     */
    private Map toolExecutablePathMap = new HashMap();
    private String shellMongoRcFilePath = "";

    private boolean retainPrevAggregationResultTabs = true;
    private boolean retainPrevMapReduceResultTabs = true;
    private int numColsDocsView = 100;
    private AppTab defaultCollectionViewType = AppTab.COLLECTION_VIEW;
    private int numChildrenTreeView = 100;

    private boolean disableBackgroundUpdater = false;
    private int taskMonitorExpiredOperationsTimeout = 30;

    private boolean expandEmbeddedFieldsTableView = false;

    private String userFirstName;
    private String userLastName;
    private String userEmail;
    private int editorTabWidth = 4;

    private boolean showTypeColorsTreeView = true;
    private boolean showTypeColorsTableView = true;

    private Set<String> trialsForVersions = new HashSet<>(); // versions for which the user already consumed a trial.

    private boolean isLicenseTampered = false;

    private String whatsNewHighestVersionShown = null; // highest version for which "whats new" notification was shown to user.

    /**
     * Tri-state: null means no explicit choice, which isSessionRestoreEnabled and fillFromMap
     * resolve through defaultSaveApplicationState.
     */
    private Boolean saveApplicationState = null;
    /**
     * Computed once per instance from AppInfo: true unless the edition is free and not an
     * evaluation.
     */
    private boolean defaultSaveApplicationState = !AppInfo.getInstance().isFreeEdition() || AppInfo.getInstance().isEvaluation();

    private ToolVersion bundledToolsVersion = ToolVersion.DEFAULT;
    private EntryOrder defaultSchemaScanOrder = EntryOrder.LAST_ENTRIES;
    private String tableViewAutoSizeMode;

    private boolean showWhatsNewPageOnUpdate = true;
    private boolean quickstartOnStartupEnabled = true;

    private KeyStoreType keyStore = KeyStoreType.DefaultKeyStore;
    /**
     * Zero until fillFromMap sets it; getMaxHistorySize replaces any value below 1 with the
     * HistoryList default capacity.
     */
    private int maxHistorySize;

    private long toastNotificationDuration = 5000L;

    private String connectionManagerSortColumn = "NAME";
    /**
     * SWT.NONE stands for no sort direction until a file of version 48 or later supplies one.
     */
    private int connectionManagerSortDirection = SWT.NONE;
    private int recentConnectionsLimit = 3;

    private KeyBindings shortcutManager = new KeyBindings();
    private boolean queryBuilderAutoCompletion = true;

    private boolean showFunctionsInConnectionTree = false;
    private boolean showUsersInConnectionTree = false;
    private boolean showRolesInConnectionTree = false;
    private ShellVersion bundledShellVersion = ShellVersion.DEFAULT;
    private ToolVersion bundledToolsVersionV2 = ToolVersion.DEFAULT;
    private boolean autoActivationStatusOnSqlTab = true;
    private boolean showNonCommTerms = true;

    /**
     * Boxed so a null can appear; isAutoOpenVqb turns a null into true before answering.
     */
    private Boolean autoOpenVqb = true;
    private boolean showValueSearchAdvancedOptions = true;

    private String lastOpenedFilePath;
    private Boolean autoRunDefaultIntelliShellQuery = null; // null means unspecified

    private String versionFeaturesShown;

    private int toolbarIconsSize = 32;
    private boolean toolbarShowLabels = true;

    private boolean numberingTableViewEnabled = false;

    private String lastLoadedFileNameOracleJdbc;
    private String lastLoadedFileNameDb2Jdbc;
    private String lastLoadedFileNameSybaseJdbc;

    private boolean ssoEnabled = false;
    private String ssoDomainName;

    private boolean switchToolVersionNeeded = false;
    private boolean switchShellVersionSh15 = false;

    private boolean shouldLimitIntelliShellResultTabs = true;
    /**
     * Seeded from IntelliShellTabLimit's default; setMaxNumOfIntelliShellOutputTabs ignores values
     * that are not positive.
     */
    private int maxNumOfIntelliShellOutputTabs = IntelliShellTabLimit.getDefault();

    private boolean autoCompleteBracketPairs = true;

    /**
     * The field starts at AES_GCM, but fillFromMap sets AES_CBC whenever the loaded map has no
     * "encryptionMode" key, so only fresh, never-loaded instances keep AES_GCM.
     */
    private EncryptionMode encryptionMode = EncryptionMode.AES_GCM;

    private boolean trackOpenedCollection = true;

    private boolean enableCollectionHistory = false;
    private int collectionHistoryStorageSchemaVersion;
    private int collectionHistoryWasInUse = -1;  // 0 - false, 1 - true, -1 - undefined
    private boolean enablePurgeCollectionHistoryByDateLimit = false;
    private boolean enablePurgeCollectionHistoryBySizeLimit = false;
    private String collectionHistoryPurgePeriod = null;
    private String collectionHistoryLimit = null;

    private String dateShownFreeUserNotification1 = "";
    private String dateShownFreeUserNotification2 = "";
    private String dateShownFreeUserNotification3 = "";

    /**
     * Experiment property string to group name; initToolGroups fills in missing experiments and
     * toMap saves the whole map.
     */
    private Map currentTestingActions = new HashMap();

    /**
     * All three schemes are replaced whole by fillFromMap, either from the saved definitions
     * (version 69 and later) or from the older slot lists.
     */
    private ColorScheme treeViewColorDefinitions = ColorScheme.createDefaultTypeScheme();
    private ColorScheme tableViewColorDefinitions = ColorScheme.createDefaultTypeScheme();
    private ColorScheme editorColorDefinitions = ColorScheme.createDefaultEditorScheme();
    private boolean doNotShowTeamSharingIntroTab = false;
    private boolean enableTeamSharing = true;
    /**
     * Picked from FeatureFlags.ROBO at construction; files of version 25 or later replace it with
     * the stored name or a detected theme.
     */
    private ThemeMode theme = FeatureFlags.ROBO.isEnabled() ?
            ThemeMode.dark_theme :
            ThemeMode.system_theme;

    private String queryManagerSortColumn = ItemColumn.NAME.toString();
    private int queryManagerSortDirection = SWT.NONE;
    private boolean hasFinishedOnboarding = false;

    private boolean myResourcesPaneExpanded = true;
    private boolean autoActivationStatusOnCollectionTab = true;

    private boolean switchToolVersionTo1009 = false;
    private boolean captureDocumentUpdate;
    private boolean captureDocumentDeletion;

    private boolean aiHelperEnabled = true;
    private AiProvider aiHelperModel = AiProvider.OPENAI;
    private Temperature aiHelperTemperature = Temperature.getDefault();
    private EncryptedKeyConfig openAiSettings = new EncryptedKeyConfig();
    private ApiKeyConfig azureAiSettings = new ApiKeyConfig();

    private boolean autoRunDefaultCollectionQuery = true;

    /**
     * Persistent instance backed by the default "properties.dat" file; this is how the singleton
     * and reloadInstance build theirs.
     */
    public AppProperties() {
        this(AppPaths.getAppFile("properties.dat"), true);
    }

    /**
     * Same default file, with persistence chosen by the caller; copy() uses false.
     */
    public AppProperties(boolean persistent) {
        this(AppPaths.getAppFile("properties.dat"), persistent);
    }

    /**
     * Only stores both values; nothing is read from the path until loadProperties runs.
     */
    public AppProperties(Path filePath, boolean persistent) {
        this.filePath = filePath;
        this.persistent = persistent;
    }

    public static AppProperties getInstance() {
        return INSTANCE;
    }

    /**
     * Builds and loads a fresh singleton. If loading fails, it is replaced again by a fresh
     * unloaded instance, so a partly filled object is never left as INSTANCE, and the caller gets
     * false.
     */
    public static boolean reloadInstance() {
        INSTANCE = new AppProperties();
        if (INSTANCE.loadProperties()) {
            return true;
        }

        INSTANCE = new AppProperties();
        return false;
    }

    /**
     * Answers entirely from ProxySettings.hasProxyChanges on the given list; no state of this
     * instance is read.
     */
    public static boolean areAllEulaAccepted(List versions) {
        return ProxySettings.hasProxyChanges(versions);
    }

    public void setBundledToolsVersionV2(ToolVersion bundledToolsVersionV2) {
        this.bundledToolsVersionV2 = bundledToolsVersionV2;
    }

    public void addSettingsSavedListener(SettingsSavedListener listener) {
        listeners.add(listener);
    }

    public void removeSettingsSavedListener(SettingsSavedListener listener) {
        listeners.remove(listener);
    }

    public boolean isNumberingTableViewEnabled() {
        return numberingTableViewEnabled;
    }

    public void setNumberingTableViewEnabled(boolean numberingTableViewEnabled) {
        this.numberingTableViewEnabled = numberingTableViewEnabled;
    }

    public int getCollectionHistoryStorageSchemaVersion() {
        return collectionHistoryStorageSchemaVersion;
    }

    public void setCollectionHistoryStorageSchemaVersion(int collectionHistoryStorageSchemaVersion) {
        this.collectionHistoryStorageSchemaVersion = collectionHistoryStorageSchemaVersion;
    }

    public String getLastLoadedFileNameOracleJdbc() {
        return lastLoadedFileNameOracleJdbc;
    }

    public void setLastLoadedFileNameOracleJdbc(String lastLoadedFileNameOracleJdbc) {
        this.lastLoadedFileNameOracleJdbc = lastLoadedFileNameOracleJdbc;
    }

    public String getLastLoadedFileNameDb2Jdbc() {
        return lastLoadedFileNameDb2Jdbc;
    }

    public void setLastLoadedFileNameDb2Jdbc(String lastLoadedFileNameDb2Jdbc) {
        this.lastLoadedFileNameDb2Jdbc = lastLoadedFileNameDb2Jdbc;
    }

    public String getLastLoadedFileNameSybaseJdbc() {
        return lastLoadedFileNameSybaseJdbc;
    }

    public void setLastLoadedFileNameSybaseJdbc(String lastLoadedFileNameSybaseJdbc) {
        this.lastLoadedFileNameSybaseJdbc = lastLoadedFileNameSybaseJdbc;
    }

    public boolean isTrackOpenedCollectionOn() {
        return isTrackOpenedCollection();
    }

    public void setAutoRunDefaultCollectionQuery(boolean autoRunDefaultCollectionQuery) {
        this.autoRunDefaultCollectionQuery = autoRunDefaultCollectionQuery;
    }

    /**
     * Returns false, with no field changed, for an empty map or one that FieldChecker reports as
     * lacking "acceptedEulaVersions". Otherwise it applies each section whose minimum version is
     * at most the loaded PropertiesFileVersion and returns true. Casts are unchecked, so a value
     * of the wrong type throws out of this method unless that section wraps its read in a try
     * block that ignores the error.
     */
    public boolean fillFromMap(Map map) {

        if (map.isEmpty()) {
            return false;
        }

        final Set missingProps = FieldChecker.keysNotIn(
                Sets.newHashSet("acceptedEulaVersions"), map);
        if (!missingProps.isEmpty()) {
            Logger.error("App properties has missing fields: " + missingProps);
            return false;
        }

        // A "VERSION" of "1.0.0" forces update checks on; any other version string takes the
        // stored "checkForUpdates" value, which files of version 1 or later read again just below.
        if (map.containsKey("VERSION")) {
            if (((String) map.get("VERSION")).equals("1.0.0")) {
                checkForUpdates = true;
            } else {
                checkForUpdates = (Boolean) map.get("checkForUpdates");
            }
        }

        // The map's own set object is kept, so later acceptEula calls add into that same set.
        acceptedEulaVersions = (Set) map.get("acceptedEulaVersions");

        // With no version entry the number stays 0, so every gated section is skipped and only the
        // ungated keys and the low-version defaults below apply.
        if (map.containsKey("PropertiesFileVersion")) {
            propertiesFileVersion = (Integer) map.get("PropertiesFileVersion");
        }

        if (getPropertiesFileVersion() >= 1) {
            if (map.containsKey("checkForUpdates")) {
                checkForUpdates = (Boolean) map.get("checkForUpdates");
            }

            if (map.containsKey("EncodingLUUID")) {
                encodingUuid = (String) map.get("EncodingLUUID");
            }

            // Forced on here; a file of version 7 or later may turn it off again in its own
            // section.
            showProjectionSort = true;
        }

        // Files of version 2 or later reuse the stored "AnonymousID"; a null entry, or any older
        // file, gets a newly created id and needsSave so the caller knows to write it back.
        if (getPropertiesFileVersion() >= 2) {
            final Object o = map.get("AnonymousID");
            if (null != o) {
                anonymousId = (String) o;
                Logger.debug("Installation ID: " + o);
            } else {
                createAnonymousId();
                needsSave = true;
            }
        } else {
            createAnonymousId();
            needsSave = true;
        }

        if (getPropertiesFileVersion() >= 3) {
            // A version-3 file without the key resets the count to 50, while files below version 3
            // keep whatever the instance already held.
            if (map.containsKey("initNumDocsInDocsView")) {
                initNumDocsInDocsView = (Integer) map.get("initNumDocsInDocsView");
            } else {
                initNumDocsInDocsView = 50;
            }
        }

        // Local only: the trimmed legacy shell path, with null turned into "", is later used as
        // the starting "mongo" entry in toolExecutablesPaths.
        String megaShellExecutablePath = null;
        if (getPropertiesFileVersion() >= 4) {
            if (map.containsKey("megaShellExecutablePath")) {
                megaShellExecutablePath = Strings.nullToEmpty((String) map.get("megaShellExecutablePath")).trim();
            }

            // An absent key means true here, unlike the field default of false. A version-4 file
            // without the key ends with true, while a version-3 file keeps false.
            if (map.containsKey("megaShellLoadResourceFile")) {
                megaShellLoadResourceFile = (Boolean) map.get("megaShellLoadResourceFile");
            } else {
                megaShellLoadResourceFile = true;
            }

            if (map.containsKey("megaShellEnterExecutes")) {
                megaShellEnterExecutes = (Boolean) map.get("megaShellEnterExecutes");
            } else {
                megaShellEnterExecutes = true;
            }

            // Only a String value is decoded; a non-String value keeps the current view, and an
            // absent key sets TREE_VIEW even though a fresh instance starts at TABLE_VIEW.
            if (map.containsKey("defCollView")) {
                final Object oCollView = map.get("defCollView");

                if (oCollView instanceof String) {
                    defaultCollectionView = ViewMode.fromPropertiesString((String) oCollView);
                }
            } else {
                defaultCollectionView = ViewMode.TREE_VIEW;
            }
        }

        if (getPropertiesFileVersion() >= 5) {
            // The instanceof checks mean a missing or non-String value keeps the defaults "UTC"
            // and ISO rather than throwing.
            final Object oDateDiplayTz = map.get("dateDisplayTZ");
            if (oDateDiplayTz instanceof String) {
                dateDisplayTz = (String) oDateDiplayTz;
            }

            final Object oDateDiplayFormat = map.get("dateDisplayFormat");
            if (oDateDiplayFormat instanceof String) {
                dateDisplayFormat = LocaleOption.fromString((String) oDateDiplayFormat);
            }
        }

        if (getPropertiesFileVersion() >= 6) {
            if (map.containsKey("checkForUpdatesCommercial")) {
                checkForUpdatesCommercial = (Boolean) map.get("checkForUpdatesCommercial");
            }
        } else {
            checkForUpdatesCommercial = checkForUpdates;
        }

        if (getPropertiesFileVersion() >= 7) {
            if (map.containsKey("showProjectionSort")) {
                showProjectionSort = (Boolean) map.get("showProjectionSort");
            }
            if (map.containsKey("showTypeIconsTreeView")) {
                showTypeIconsTreeView = (Boolean) map.get("showTypeIconsTreeView");
            }
        }

        if (getPropertiesFileVersion() >= 9) {
            if (map.containsKey("startupWithCM")) {
                startupWithCm = (Boolean) map.get("startupWithCM");
            }
        }

        if (getPropertiesFileVersion() >= 11) {
            if (map.containsKey("keysSortOrder")) {
                keysSortOrder = (String) map.get("keysSortOrder");
            }
        }

        if (getPropertiesFileVersion() >= 12) {
            if (map.containsKey("jsonViewFormat")) {
                jsonViewFormat = (String) map.get("jsonViewFormat");
            }
        }

        if (getPropertiesFileVersion() >= 13) {
            if (map.containsKey("autoExpandFirstDoc"))
                autoExpandFirstDoc = (Boolean) map.get("autoExpandFirstDoc");
        }

        if (getPropertiesFileVersion() >= 14) {
            if (map.containsKey("showTypeIconsTableView")) {
                showTypeIconsTableView = (Boolean) map.get("showTypeIconsTableView");
            }

            if (map.containsKey("allowMultipleCollectionTabs")) {
                allowMultipleCollectionTabs = (Boolean) map.get("allowMultipleCollectionTabs");
            }
        }

        if (getPropertiesFileVersion() >= 15) {

            if (map.containsKey("IntelliShellRetainPreviousResultTabs")) {
                intelliShellSettings.setRetainPreviousResultTabsAndSave((Boolean) map.get("IntelliShellRetainPreviousResultTabs"), false);
            }

            if (map.containsKey("IntelliShellShowRawShellOutput")) {
                intelliShellSettings.setShowRawShellOutputAndSave((Boolean) map.get("IntelliShellShowRawShellOutput"), false);
            }

        }

        if (getPropertiesFileVersion() >= 17) {
            // The try covers only the cast, so a non-Integer value is ignored and the count stays
            // at 5.
            if (map.containsKey("maxNumberBackOps"))
                try {
                    maxNumberBackOps = (Integer) map.get("maxNumberBackOps");
                } catch (Exception e) {
                }
        }

        // Stays true unless a file of version 18 or later has the key and parsing finishes without
        // throwing. Entries already added before a throw stay, and the default set is then added
        // on top.
        boolean setDefTaskMonitorFilterOps = true;

        // The set is not cleared first, so loaded names add to whatever it already holds. The
        // string is split on LIST_SEPARATOR: "x;;y" gives three parts, and the blank middle part
        // is skipped. A stored empty string yields no names but still counts as loaded, which
        // leaves the filter set empty.
        if (getPropertiesFileVersion() >= 18) {
            if (map.containsKey("taskMonitorFilterOps"))
                try {
                    final String str = (String) map.get("taskMonitorFilterOps");
                    for (final String opType : str.split(LIST_SEPARATOR)) {
                        if (!StringUtils.isBlank(opType)) {
                            // Names ProfilerOpType.fromString cannot map are logged and dropped,
                            // so a file can shrink the saved filter set on its next save.
                            final ProfilerOpType t = ProfilerOpType.fromString(opType);

                            if (t != null) {
                                taskMonitorFilterOps.add(t.name);
                            } else {
                                Logger.error("AppProperties.fillFromMap(): unknown option '"
                                        + opType + "'.");
                            }
                        }
                    }

                    setDefTaskMonitorFilterOps = false;

                } catch (Exception e) {
                }
        }

        // default filter set when none could be loaded
        if (setDefTaskMonitorFilterOps) {
            addOpFilter(ProfilerOpType.OP_NONE);
            addOpFilter(ProfilerOpType.OP_INSERT);
            addOpFilter(ProfilerOpType.OP_UPDATE);
            addOpFilter(ProfilerOpType.OP_QUERY);
            addOpFilter(ProfilerOpType.OP_GETMORE);
            addOpFilter(ProfilerOpType.OP_REMOVE);
            addOpFilter(ProfilerOpType.OP_KILLCURSORS);
        }

        if (getPropertiesFileVersion() >= 19) {
            // As with maxNumberBackOps, a value of the wrong type is ignored and the default of
            // 8000 stays.
            if (map.containsKey("taskMonitorAutoRefreshPeriod"))
                try {
                    taskMonitorAutoRefreshPeriod = (Integer) map.get("taskMonitorAutoRefreshPeriod");
                } catch (Exception e) {
                }
        }

        if (getPropertiesFileVersion() >= 20) {
            if (map.containsKey("taskMonitorSlowDefinition"))
                try {
                    taskMonitorSlowDefinition = (Integer) map.get("taskMonitorSlowDefinition");
                } catch (Exception e) {
                }
        }

        if (getPropertiesFileVersion() >= 22) {
            // Each of the three font reads has its own try, so one bad value does not stop the
            // others from loading.
            if (map.containsKey("editorFontName"))
                try {
                    editorFontName = (String) map.get("editorFontName");
                } catch (Exception e) {
                }

            if (map.containsKey("editorFontStyle"))
                try {
                    editorFontStyle = (Integer) map.get("editorFontStyle");
                } catch (Exception e) {
                }

            if (map.containsKey("editorFontHeight"))
                try {
                    editorFontHeight = (Integer) map.get("editorFontHeight");
                } catch (Exception e) {
                }

        }

        if (getPropertiesFileVersion() >= 23) {
            if (map.containsKey("uncheckedImportSources")) {
                try {
                    // Splits on a comma to match toMap's join. A stored "" splits into one empty
                    // string, which is added to the set as an element, and the set is never
                    // cleared here.
                    Arrays.asList(((String) map.get("uncheckedImportSources")).split(",")).forEach(uncheckedImportSources::add);
                    Logger.debug("Unchecked import sources: " + uncheckedImportSources);
                } catch (Exception ignored) {

                }
            }
        }

        // The "mongo" source is chosen in this order: an explicit "shellExecutablePathSource"
        // name, then BUNDLED when ShellFactory reports a bundled shell, then the legacy
        // "useMegaShellExecutableOnPath" flag (true gives ON_PATH, false or a bad value gives
        // USER_SPECIFIED). It stays null otherwise, or when valueOf rejects the stored name.
        CaFileSource shellSource = null;

        if (getPropertiesFileVersion() >= 24) {
            if (map.containsKey("shellExecutablePathSource")) {
                try {
                    shellSource = CaFileSource.valueOf((String) map.get("shellExecutablePathSource"));
                } catch (Exception ignored) {

                }
            } else if (ShellFactory.isBundledAvailable()) {
                shellSource = CaFileSource.BUNDLED;
            } else if (map.containsKey("useMegaShellExecutableOnPath")) {
                try {
                    shellSource = (Boolean) map.get("useMegaShellExecutableOnPath") ? CaFileSource.ON_PATH : CaFileSource.USER_SPECIFIED;
                } catch (Exception e) {
                    shellSource = CaFileSource.USER_SPECIFIED;
                }
            }

            if (map.containsKey("showDbInCollectionsTab")) {
                showDbInCollectionsTab = (Boolean) map.get("showDbInCollectionsTab");
            }

            // One try covers both values: a bad period skips the chart update, and a missing
            // charts entry throws after clear(), leaving the chart set empty while the period is
            // already applied.
            try {
                serverStatusPeriodMillis = (Integer) map.get("serverStatusPeriodMillis");

                serverStatusSelectedCharts.clear();
                serverStatusSelectedCharts.addAll((Set) map.get("serverStatusSelectedCharts"));
            } catch (Exception e) {

            }

            if (map.containsKey("hasImportedExternalConnections")) {
                hasImportedExternalConnections = (Boolean) map.get("hasImportedExternalConnections");
            }
        }

        if (getPropertiesFileVersion() >= 25) {
            if (map.containsKey("firstInstalledAppVersion")) {
                try {
                    firstInstalledAppVersion = (String) map.get("firstInstalledAppVersion");
                } catch (Exception ignored) {

                }
            }
            // Reads the same key toMap writes; a value that fails the cast resets the flag to
            // true.
            if (map.containsKey("sendAnonymousTelemetryDataFV32")) {
                try {
                    if (map.containsKey("sendAnonymousTelemetryDataFV32")) {
                        sendAnonymousTelemetryData = (Boolean) map.get("sendAnonymousTelemetryDataFV32");
                    } else if (map.containsKey("checkForUpdatesCommercial")) {
                        sendAnonymousTelemetryData = isCheckForUpdatesCommercialFlag();
                    }
                } catch (Exception ignored) {
                    sendAnonymousTelemetryData = true;
                }
            }

            // A missing key or a name ThemeMode does not define falls back to ThemeSettings'
            // detected theme, while files below version 25 keep the theme chosen at construction.
            if (map.containsKey("theme")) {
                try {
                    theme = ThemeMode.valueOf((String) map.get("theme"));
                } catch (Exception e) {
                    theme = ThemeSettings.instance.detectTheme();
                }
            } else {
                theme = ThemeSettings.instance.detectTheme();
            }
        }

        if (getPropertiesFileVersion() >= 26) {
            if (map.containsKey("isWelcomePageEnabled")) {
                isWelcomePageEnabled = (Boolean) map.get("isWelcomePageEnabled");
            }
        }

        // Both tool maps are rebuilt from scratch on every fill. The "mongo" source is seeded from
        // shellSource and its path from the legacy shell path, and version 27 files then overlay
        // the stored maps on top.
        toolExecutableSourceMap.clear();
        toolExecutablePathMap.clear();

        Map<String, String> toolExecutablesPaths = new HashMap<>();

        if (null != shellSource) {
            toolExecutableSourceMap.put("mongo", shellSource.getPropertiesKey());
        }

        if (!Strings.isNullOrEmpty(megaShellExecutablePath)) {
            toolExecutablesPaths.put("mongo", megaShellExecutablePath);
        }

        if (getPropertiesFileVersion() >= 27) {

            if (map.containsKey("toolExecutablePathMap")) {
                try {
                    toolExecutablesPaths.putAll((Map) map.get("toolExecutablePathMap"));
                } catch (Exception e) {
                    Logger.warn(e, "failed to load tool executable paths");
                }
            }

            if (map.containsKey("toolExecutableSourceMap")) {
                try {
                    toolExecutableSourceMap.putAll((Map) map.get("toolExecutableSourceMap"));
                } catch (Exception e) {
                    Logger.warn(e, "failed to load tool executable source enums");
                }
            }

            // Each tool other than "mongo" turns its stored source key into a ToolLocator, whose
            // key and property string go into toolExecutablePathMap. A USER_SPECIFIED tool without
            // a stored path gets an empty path, and sources outside the three cases add nothing.
            toolExecutableSourceMap.forEach((BiConsumer<String, String>) (toolName, sourceName) -> {

                if ("mongo".equals(toolName)) return;

                final ToolSource sourceEnum = ToolSource.fromPropertiesKey(sourceName);
                ToolLocator toolLocator = null;

                switch (sourceEnum) {
                    case BUNDLED:
                        toolLocator = ToolLocators.getBundled(toolName);
                        break;
                    case ON_PATH:
                        toolLocator = ToolLocators.createOnPath(toolName);
                        break;
                    case USER_SPECIFIED:
                        if (toolExecutablesPaths.containsKey(toolName)) {
                            toolLocator = ToolLocators.createUserSpecified(toolName, toolExecutablesPaths.get(toolName));
                        } else {
                            toolLocator = ToolLocators.createUserSpecified(toolName, "");
                        }
                        break;
                    default:
                        break;
                }

                if (toolLocator != null) {
                    toolExecutablePathMap.put(toolLocator.getKey(), toolLocator.toPropertyString());
                }

            });

            // "mongo" goes through CaFileSource and ShellFactory instead. A key that
            // CaFileSource.fromPropertiesKey returns null for adds no entry, and the switch
            // expression has no default, so it covers every CaFileSource constant.
            if (toolExecutableSourceMap.containsKey("mongo")) {
                final String mongoSourceString = (String) toolExecutableSourceMap.get("mongo");
                final CaFileSource mongoCaFileSource = CaFileSource.fromPropertiesKey(mongoSourceString);

                if (mongoCaFileSource != null) {
                    final ToolDescriptor newMongoDesc = (
                            switch (mongoCaFileSource) {
                                case BUNDLED -> ShellFactory.getBundledShell();
                                case ON_PATH -> ShellFactory.newOnPathShell();
                                case USER_SPECIFIED ->
                                        ShellFactory.newUserSpecifiedShell(Strings.nullToEmpty(toolExecutablesPaths.get("mongo")));
                            }
                    );
                    if (newMongoDesc != null) {
                        toolExecutablePathMap.put(newMongoDesc.getKey(), newMongoDesc.toPropertyString());
                    }
                }
            }
        }

        if (getPropertiesFileVersion() >= 28) {
            if (map.containsKey("defaultIdType")) {
                // ObjectIdType.from is given the raw stored object, which toMap writes as the
                // type's toString.
                this.defaultIdType = ObjectIdType.from(map.get("defaultIdType"));
            }
        }

        if (getPropertiesFileVersion() >= 29) {
            if (map.containsKey("readOnlyLockPreset")) {
                // Read through toString and parseBoolean because toMap writes this flag as a
                // String; anything other than "true", ignoring case, gives false.
                this.readOnlyLockPreset = Boolean.parseBoolean(map.get("readOnlyLockPreset").toString());
            }
        }

        if (getPropertiesFileVersion() >= 30) {

            if (map.containsKey("dismissedNotifications")) {
                // Cleared first because setDismissedNotifications only adds entries and never
                // removes them.
                this.dismissedNotifications.clear();
                this.setDismissedNotifications((Map) map.get("dismissedNotifications"));
            }

            if (map.containsKey("toolExecutablePath")) {
                // Entries saved under "toolExecutablePath" replace any rebuilt entry under the
                // same locator key, so a version-30 file's stored paths win over the
                // reconstruction above.
                toolExecutablePathMap.putAll((Map) map.get("toolExecutablePath"));
            }

            if (map.containsKey("shellMongoRcFilePath")) {
                // TextUtils2 turns the stored value into a string, falling back to empty as its
                // name says; the home-directory lookup below is then skipped.
                shellMongoRcFilePath = TextUtils2.toStringOrEmpty(map.get("shellMongoRcFilePath"));
            }

        }

        // These two tab flags are read for every file version, without any version gate.
        if (map.containsKey("retainPrevAggregationResultTabs")) {
            retainPrevAggregationResultTabs = (Boolean) map.get("retainPrevAggregationResultTabs");
        }

        if (map.containsKey("retainPrevMapReduceResultTabs")) {
            retainPrevMapReduceResultTabs = (Boolean) map.get("retainPrevMapReduceResultTabs");
        }

        // pick up ".mongorc.js" from the current home directory automatically unless a path was stored.
        if (getPropertiesFileVersion() < 30 || !map.containsKey("shellMongoRcFilePath")) {
            // A file exists check decides whether the field is set; a missing "user.home" property
            // makes Paths.get throw, which is caught, and the path stays as it was.
            try {
                final Path defPath = Paths
                        .get(System.getProperty("user.home"), ".mongorc.js")
                        .toAbsolutePath();

                if (defPath.toFile().exists()) {
                    shellMongoRcFilePath = defPath.toString();
                }
            } catch (Exception ignored) {

            }
        }

        // number of columns in the docs view.
        if (map.containsKey("numColsDocsView")) {
            numColsDocsView = (Integer) map.get("numColsDocsView");
        } else {
            numColsDocsView = 100;
        }

        // default collection view type
        if (map.containsKey("defCollView")) {
            defaultCollectionViewType = AppTab.decode(map.get("defaultCollectionViewType"));
        }

        // max children loaded in tree
        if (map.containsKey("numChildrenTreeView")) {
            numChildrenTreeView = (Integer) map.get("numChildrenTreeView");
        } else {
            numChildrenTreeView = 100;
        }

        // Read ungated; note the stored value is the "disable" form, which
        // isDisableBackgroundUpdater inverts.
        if (map.containsKey("disableBackgroundUpdater")) {
            disableBackgroundUpdater = (Boolean) map.get("disableBackgroundUpdater");
        }

        if (getPropertiesFileVersion() >= 35) {
            if (map.containsKey("taskMonitorExpiredOperationsTimeout"))

                try {
                    // A non-Integer value is ignored and the 30 default stays.
                    taskMonitorExpiredOperationsTimeout = (Integer) map.get("taskMonitorExpiredOperationsTimeout");
                } catch (Exception e) {
                }
        }

        if (getPropertiesFileVersion() >= 36) {
            if (map.containsKey("expandEmbeddedFieldsTableView")) {
                expandEmbeddedFieldsTableView = (Boolean) map.get("expandEmbeddedFieldsTableView");
            }
        }

        if (getPropertiesFileVersion() >= 37) {
            if (map.containsKey("IntelliShellAutoActivationStatus")) {
                intelliShellSettings.setAutoActivationStatusAndSave((Boolean) map.get("IntelliShellAutoActivationStatus"), false);
            }

            // ProxySettings reads its own keys from the whole map, the same keys toMap merges in
            // through getProxySettings().toMap().
            getProxySettings().fromMap(map);

            if (map.containsKey("ssoEnabled")) {
                ssoEnabled = (Boolean) map.get("ssoEnabled");
            }

            if (map.containsKey("ssoDomainName")) {
                ssoDomainName = (String) map.get("ssoDomainName");
            }
        }

        if (getPropertiesFileVersion() >= 38) {

            if (map.containsKey("userFirstName")) {
                // The three user-name reads each have their own try, so one bad value leaves the
                // others unaffected.
                try {
                    userFirstName = (String) map.get("userFirstName");
                } catch (Exception e) {
                }
            }

            if (map.containsKey("userLastName")) {
                try {
                    userLastName = (String) map.get("userLastName");
                } catch (Exception e) {
                }
            }

            if (map.containsKey("userEmail")) {
                try {
                    userEmail = (String) map.get("userEmail");
                } catch (Exception e) {
                }
            }
        }

        if (getPropertiesFileVersion() >= 39) {

            if (map.containsKey("editorTabWidth")) {
                try {
                    editorTabWidth = (Integer) map.get("editorTabWidth");
                } catch (Exception e) {
                }
            }

            // loading legacy scheme properties before they are migrated to the new properties
            if (getPropertiesFileVersion() < 69) {

                // Files from version 39 up to 68 build one color map from the parallel lists
                // "typeColorSlots" (packed ints that ColorUtils unpacks) and
                // "typeColorAssignments". Each color becomes a matching ColorPreset or a
                // CustomColor. The show flags here are locals that only feed the new schemes.
                boolean showTypeColorsTreeView = true;

                if (map.containsKey("showTypeColorsTreeView")) {
                    showTypeColorsTreeView = (Boolean) map.get("showTypeColorsTreeView");
                }

                boolean showTypeColorsTableView = true;
                if (map.containsKey("showTypeColorsTableView")) {
                    showTypeColorsTableView = (Boolean) map.get("showTypeColorsTableView");
                }

                if (map.containsKey("typeColorSlots") && map.containsKey("typeColorAssignments")) {
                    final List<Integer> slotList = (List<Integer>) map.get("typeColorSlots");
                    final List<FieldType> typeList = (List<FieldType>) map.get("typeColorAssignments");

                    // Entry i pairs slot i with type i, so the type list must be at least as long
                    // as the slot list.
                    Map colorMap = new HashMap<>();

                    for (int i = 0; i < slotList.size(); i++) {
                        final RGB rgb = ColorUtils.unpackRgb(slotList.get(i));
                        final ColorPreset preset = ColorPreset.getMatchingPresetForColor(rgb);
                        final Object obj = preset == null ? new CustomColor(rgb) : preset;
                        colorMap.put(typeList.get(i), obj);
                    }

                    // Each scheme gets its own HashMap copy, so later edits to the table scheme do
                    // not leak into the tree scheme.
                    tableViewColorDefinitions = new ColorScheme(showTypeColorsTableView, new HashMap<>(colorMap));
                    treeViewColorDefinitions = new ColorScheme(showTypeColorsTreeView, new HashMap<>(colorMap));
                }
            }
        }

        if (getPropertiesFileVersion() >= 40) {
            if (map.containsKey("trialsForVersions")) {
                // Like acceptedEulaVersions, the map's own set is kept rather than copied.
                trialsForVersions = (Set) map.get("trialsForVersions");
            }
        }

        if (getPropertiesFileVersion() >= 41) {

            if (map.containsKey("isLicenseTampered")) {
                isLicenseTampered = (Boolean) map.get("isLicenseTampered");
            }

            if (map.containsKey("whatsNewHighestVersionShown")) {
                whatsNewHighestVersionShown = (String) map.get("whatsNewHighestVersionShown");
            }
        }

        if (getPropertiesFileVersion() >= 42) {
            if (map.containsKey("bundledToolsVersion")) {
                // Any stored string not ending with "100.5" is reset to DEFAULT and marked for
                // saving. A string with that ending is parsed, and a parsed AUTO is also collapsed
                // to DEFAULT.
                final String toolsVersionStr = (String) map.get("bundledToolsVersion");
                if (isBundledToolsVersionDefault(toolsVersionStr)) {
                    bundledToolsVersion = ToolVersion.DEFAULT;
                    needsSave = true;
                } else {
                    bundledToolsVersion = ToolVersion.fromPropertyString(toolsVersionStr);
                    if (ToolVersion.AUTO.equals(bundledToolsVersion)) {
                        bundledToolsVersion = ToolVersion.DEFAULT;
                    }
                }
            }

            if (map.containsKey("defaultSchemaScanOrder")) {
                // EntryOrder.decode receives the raw object, matching the encode call used by
                // toMap.
                defaultSchemaScanOrder = EntryOrder.decode(map.get("defaultSchemaScanOrder"));
            }

            if (map.containsKey("tableViewAutoSizeMode")) {
                tableViewAutoSizeMode = (String) map.get("tableViewAutoSizeMode");
            }

            // Files of version 42 or later always end with a non-null choice, taken from the map
            // or from defaultSaveApplicationState; older files leave the field null.
            saveApplicationState = ((map.get("saveApplicationState") != null) ?
                    (Boolean) map.get("saveApplicationState") : defaultSaveApplicationState);
        }

        if (getPropertiesFileVersion() >= 43) {
            if (map.containsKey("showWhatsNewPageOnUpdate")) {
                showWhatsNewPageOnUpdate = (Boolean) map.get("showWhatsNewPageOnUpdate");
            }

            if (map.containsKey("isQuickstartOnStartupEnabled")) {
                quickstartOnStartupEnabled = (Boolean) map.get("isQuickstartOnStartupEnabled");
            }
        }

        if (getPropertiesFileVersion() >= 44) {
            if (map.containsKey("keyStore")) {
                // KeyStoreType.fromString maps the stored name; toMap omits the key when keyStore
                // is null.
                keyStore = KeyStoreType.fromString((String) map.get("keyStore"));
            }
        }

        // Ungated; computeIfAbsent also writes the HistoryList default into the caller's map when
        // the key is missing, so the input map is modified.
        maxHistorySize = (Integer) map.computeIfAbsent("maxHistorySize", key ->
                HistoryList.getDefaultCapacity());

        if (getPropertiesFileVersion() >= 45) {
            if (map.containsKey("toastNotificationDuration")) {
                // The cast needs a Long; an Integer in the map throws, because there is no try
                // here.
                toastNotificationDuration = (Long) map.get("toastNotificationDuration");
            }
        }

        if (getPropertiesFileVersion() >= 48) {
            // Version 48 files without these keys reset to "NAME" and SWT.NONE rather than keeping
            // the current values.
            connectionManagerSortColumn = (String) map.getOrDefault(
                    "connectionManagerSortColumn", "NAME");
            connectionManagerSortDirection = (int) map.getOrDefault(
                    "connectionManagerSortDirection", SWT.NONE);
        }

        // Cleared for every file version, so a file older than version 49 ends with no word-wrap
        // entries at all.
        getWordWrapStates().clear();
        if (getPropertiesFileVersion() >= 49) {
            if (map.containsKey("wordWrapStates")) {
                getWordWrapStates().putAll((Map) map.get("wordWrapStates"));
            }
        }

        if (getPropertiesFileVersion() >= 50) {
            // A missing key resets the limit to 3 for version 50 and later; older files keep the
            // field value.
            recentConnectionsLimit = (int) map.getOrDefault("recentConnectionsLimit", 3);
        }

        if (getPropertiesFileVersion() >= 51) {

            if (map.containsKey("shellOutputLimit")) {
                intelliShellSettings.setRawShellOutputLimitAndSave((Integer) map.get("shellOutputLimit"), false);
            }

            if (map.containsKey("shortcutManager")) {
                // The stored bindings are handed to the existing KeyBindings object rather than
                // replacing it.
                getShortcutManager().loadBindings((Map) map.get("shortcutManager"));
            }
        }

        if (getPropertiesFileVersion() >= 52) {

            if (map.containsKey("pinIntelliShellTabsByDefault")) {
                intelliShellSettings.setPinIntelliShellTabsByDefaultAndSave((Boolean) map.get("pinIntelliShellTabsByDefault"), false);
            }

            if (map.containsKey("queryBuilderAutoCompletion")) {
                queryBuilderAutoCompletion = (Boolean) map.get("queryBuilderAutoCompletion");
            }

            if (map.containsKey("showFunctionsInConnectionTree")) {
                showFunctionsInConnectionTree = (Boolean) map.get("showFunctionsInConnectionTree");
            }

            if (map.containsKey("showUsersInConnectionTree")) {
                showUsersInConnectionTree = (Boolean) map.get("showUsersInConnectionTree");
            }

            if (map.containsKey("showRolesInConnectionTree")) {
                showRolesInConnectionTree = (Boolean) map.get("showRolesInConnectionTree");
            }

            // Files of version 52 or later pass the whole map to the binder's two load steps.
            // Older files instead copy the first tools version into bundledToolsVersionV2.
            this.settingsBinder.loadPrimary(map);
            this.settingsBinder.loadSecondary(map);
        } else {
            bundledToolsVersionV2 = bundledToolsVersion;
        }

        if (getPropertiesFileVersion() >= 53) {

            if (map.containsKey("mongoConnectionManagerColumnWidths")) {
                // putAll without a clear first, so stored widths merge over whatever widths the
                // maps already hold.
                getMongoColumnWidths().putAll((Map) map.get("mongoConnectionManagerColumnWidths"));
            }

            if (map.containsKey("sqlConnectionManagerColumnWidths")) {
                getSqlColumnWidths().putAll((Map) map.get("sqlConnectionManagerColumnWidths"));
            }
        }

        if (getPropertiesFileVersion() >= 54) {
            if (map.containsKey("autoActivationStatusOnSqlTab")) {
                autoActivationStatusOnSqlTab = (Boolean) map.get("autoActivationStatusOnSqlTab");
            }
        }

        if (getPropertiesFileVersion() >= 55) {
            if (map.containsKey("showNonCommTerms")) {
                showNonCommTerms = (Boolean) map.get("showNonCommTerms");
            }
        }

        if (getPropertiesFileVersion() >= 56) {
            if (map.containsKey("autoOpenVQB")) {
                autoOpenVqb = (Boolean) map.get("autoOpenVQB");
            }

            if (map.containsKey("showValueSearchAdvancedOptions")) {
                showValueSearchAdvancedOptions = (Boolean) map.get("showValueSearchAdvancedOptions");
            }
        }

        if (getPropertiesFileVersion() >= 57) {
            if (map.containsKey("lastOpenedFilePath")) {
                lastOpenedFilePath = (String) map.get("lastOpenedFilePath");
            }

            if (map.containsKey("autoRunDefaultIntelliShellQuery")) {
                autoRunDefaultIntelliShellQuery = (Boolean) map.get("autoRunDefaultIntelliShellQuery");
            }
        }

        if (getPropertiesFileVersion() >= 58) {
            if (map.containsKey("versionFeaturesShown")) {
                versionFeaturesShown = (String) map.get("versionFeaturesShown");
            }
        } else {

            // older files without the key get a fixed baseline version
            if (!map.containsKey("versionFeaturesShown")) {
                // Applied only when the key is absent from a pre-58 file, giving such files a
                // fixed starting point for the features-shown check.
                versionFeaturesShown = LicenseDate.of(
                        2022, 2, 0).toFullString();
            }
        }

        if (getPropertiesFileVersion() >= 58) {
            if (map.containsKey("enableQueryAssistByDefault")) {
                intelliShellSettings.setEnableQueryAssistByDefaultAndSave((Boolean) map.get("enableQueryAssistByDefault"), false);
            }
        }

        if (getPropertiesFileVersion() >= 59) {
            if (map.containsKey("toolbarIconsSize")) {
                // Cast with (int), so the stored value must be an Integer.
                toolbarIconsSize = (int) map.get("toolbarIconsSize");
            }

            if (map.containsKey("toolbarShowLabels")) {
                toolbarShowLabels = (Boolean) map.get("toolbarShowLabels");
            }
        }

        if (getPropertiesFileVersion() >= 60) {
            if (map.containsKey("numberingTableViewEnabled")) {
                numberingTableViewEnabled = (Boolean) map.get("numberingTableViewEnabled");
            }
        }

        // Files below version 63 force this flag on. When it is on, it is cleared at once, and
        // unless the bundled shell is already VSH, the version is switched to VSH.
        // switchToolVersionNeeded is raised if the resolved driver comes from BUNDLED. Since the
        // flag is false before any save, the switch runs at most once per file.
        if (getPropertiesFileVersion() >= 63) {
            if (map.containsKey("switchShellVersionSH15")) {
                switchShellVersionSh15 = (Boolean) map.get("switchShellVersionSH15");
            }
        } else {
            switchShellVersionSh15 = true;
        }

        if (isSwitchShellVersionSh15()) {
            switchShellVersionSh15 = false;
            if (getBundledShellVersion() != ShellVersion.VSH) {
                setBundledShellVersion(ShellVersion.VSH);
                // Resolution happens after setBundledShellVersion, so the driver lookup already
                // sees VSH.
                if (shellPaths.resolveMongoDriver().getSource() == CaFileSource.BUNDLED) {
                    switchToolVersionNeeded = true;
                }
            }
        }

        if (getPropertiesFileVersion() >= 64) {
            if (map.containsKey("shouldLimitIntelliShellResultTabs")) {
                shouldLimitIntelliShellResultTabs = (Boolean) map.get("shouldLimitIntelliShellResultTabs");
            }

            if (map.containsKey("maxNumOfIntelliShellOutputTabs")) {
                // Assigned directly, so the positive-only check in
                // setMaxNumOfIntelliShellOutputTabs does not apply to loaded values.
                maxNumOfIntelliShellOutputTabs = (Integer) map.get("maxNumOfIntelliShellOutputTabs");
            }

            if (map.containsKey("autoCompleteBracketPairs")) {
                autoCompleteBracketPairs = (Boolean) map.get("autoCompleteBracketPairs");
            }
        }

        // Read for every version. An absent key selects AES_CBC, not the field's AES_GCM default,
        // and an unknown name makes valueOf throw out of this method.
        if (map.containsKey("encryptionMode")) {
            encryptionMode = EncryptionMode.valueOf((String) map.get("encryptionMode"));
        } else {
            encryptionMode = EncryptionMode.AES_CBC;
        }

        if (getPropertiesFileVersion() >= 66) {
            if (map.containsKey("trackOpenedCollection")) {
                trackOpenedCollection = (boolean) map.get("trackOpenedCollection");
            }
        }

        if (getPropertiesFileVersion() >= 67) {
            if (map.containsKey("enableCollectionHistory")) {
                // These keys use primitive casts, so a stored null under any of them throws
                // instead of keeping the default.
                enableCollectionHistory = (boolean) map.get("enableCollectionHistory");
            }

            if (map.containsKey("collectionHistoryWasInUse")) {
                // -1 means undefined, 0 means false and 1 means true, as
                // getCollectionHistoryWasInUse reads it.
                collectionHistoryWasInUse = (int) map.get("collectionHistoryWasInUse");
            }

            if (map.containsKey("collectionHistoryPurgePeriod")) {
                collectionHistoryPurgePeriod = (String) map.get("collectionHistoryPurgePeriod");
            }

            if (map.containsKey("collectionHistoryLimit")) {
                collectionHistoryLimit = (String) map.get("collectionHistoryLimit");
            }

            if (map.containsKey("enablePurgeCollectionHistoryByDateLimit")) {
                enablePurgeCollectionHistoryByDateLimit =
                        (boolean) map.get("enablePurgeCollectionHistoryByDateLimit");
            }

            if (map.containsKey("enablePurgeCollectionHistoryBySizeLimit")) {
                enablePurgeCollectionHistoryBySizeLimit =
                        (boolean) map.get("enablePurgeCollectionHistoryBySizeLimit");
            }

            if (map.containsKey("dateShownFreeUserNotification1")) {
                dateShownFreeUserNotification1 = (String) map.get("dateShownFreeUserNotification1");
            }

            if (map.containsKey("dateShownFreeUserNotification2")) {
                dateShownFreeUserNotification2 = (String) map.get("dateShownFreeUserNotification2");
            }

            if (map.containsKey("dateShownFreeUserNotification3")) {
                dateShownFreeUserNotification3 = (String) map.get("dateShownFreeUserNotification3");
            }
        }

        if (getPropertiesFileVersion() >= 68) {
            if (map.containsKey("currentTestingActions")) {
                // putAll merges into the existing map; entries that initToolGroups adds for new
                // experiments are not removed.
                getCurrentTestingActions().putAll((Map) map.get("currentTestingActions"));
            }
        }

        if (getPropertiesFileVersion() >= 69) {

            // From version 69 these flags live in their own fields and the schemes are read whole,
            // replacing the older slot-list path above.
            if (map.containsKey("showTypeColorsTableView")) {
                showTypeColorsTableView = (Boolean) map.get("showTypeColorsTableView");
            }

            if (map.containsKey("showTypeColorsTreeView")) {
                showTypeColorsTreeView = (Boolean) map.get("showTypeColorsTreeView");
            }

            if (map.containsKey("treeViewColorDefinitions")) {
                // SettingsBinder.readColorDefinitions is given the map and key and returns a full
                // ColorScheme.
                treeViewColorDefinitions = SettingsBinder.readColorDefinitions(map, "treeViewColorDefinitions");
            }

            if (map.containsKey("tableViewColorDefinitions")) {
                tableViewColorDefinitions = SettingsBinder.readColorDefinitions(map, "tableViewColorDefinitions");
            }

            if (map.containsKey("editorColorDefinitions")) {
                editorColorDefinitions = SettingsBinder.readColorDefinitions(map, "editorColorDefinitions");
            }

            if (map.containsKey("lastLoadedFileNameOracleJDBC")) {
                lastLoadedFileNameOracleJdbc = (String) map.get("lastLoadedFileNameOracleJDBC");
            }

            if (map.containsKey("lastLoadedFileNameDB2JDBC")) {
                lastLoadedFileNameDb2Jdbc = (String) map.get("lastLoadedFileNameDB2JDBC");
            }

            if (map.containsKey("lastLoadedFileNameSybaseJDBC")) {
                lastLoadedFileNameSybaseJdbc = (String) map.get("lastLoadedFileNameSybaseJDBC");
            }

            if (map.containsKey("doNotShowTeamSharingIntroTab")) {
                doNotShowTeamSharingIntroTab = (Boolean) map.get("doNotShowTeamSharingIntroTab");
            }

            if (map.containsKey("enableTeamSharing")) {
                enableTeamSharing = (Boolean) map.get("enableTeamSharing");
            }

            if (map.containsKey("queryManagerSortColumn")) {
                queryManagerSortColumn = (String) map.get("queryManagerSortColumn");
            }

            if (map.containsKey("queryManagerSortDirection")) {
                queryManagerSortDirection = (int) map.get("queryManagerSortDirection");
            }

            if (map.containsKey("hasFinishedOnboarding")) {
                hasFinishedOnboarding = (Boolean) map.get("hasFinishedOnboarding");
            }

            if (map.containsKey("myResourcesPaneExpanded")) {
                myResourcesPaneExpanded = (Boolean) map.get("myResourcesPaneExpanded");
            }
        }

        if (getPropertiesFileVersion() >= 70) {
            if (map.containsKey("captureDocumentUpdate")) {
                captureDocumentUpdate = (Boolean) map.get("captureDocumentUpdate");
            }

            if (map.containsKey("captureDocumentDeletion")) {
                captureDocumentDeletion = (Boolean) map.get("captureDocumentDeletion");
            }

            if (map.containsKey("collectionHistoryStorageSchemaVersion")) {
                collectionHistoryStorageSchemaVersion = (Integer) map.get("collectionHistoryStorageSchemaVersion");
            }
        }

        if (getPropertiesFileVersion() >= 71) {
            if (map.containsKey("autoActivationStatusOnCollectionTab")) {
                autoActivationStatusOnCollectionTab = (Boolean) map.get("autoActivationStatusOnCollectionTab");
            }
        }

        // Same one-time pattern as the shell switch: files below version 72 force the flag. Once
        // consumed it is cleared, and the bundled tools version becomes V1009 unless it already
        // is.
        if (getPropertiesFileVersion() >= 72) {
            if (map.containsKey("switchToolVersionTo1009")) {
                switchToolVersionTo1009 = (boolean) map.get("switchToolVersionTo1009");
            }
        } else {
            switchToolVersionTo1009 = true;
        }

        if (isSwitchToolVersionTo1009()) {
            switchToolVersionTo1009 = false;

            if (!getBundledToolsVersionV2().equals(ToolVersion.V1009)) {
                setBundledToolsVersionV2Of(ToolVersion.V1009);

                final ToolLocator msLocator = toolPaths.resolveVersion("mongorestore");
                final ToolLocator csLocator = toolPaths.resolveVersion("mongorestore");

                // switchToolVersionNeeded is raised only when a resolved locator reports a BUNDLED
                // source, since only bundled tools are affected by the version change.
                if (msLocator.getSourceType() == ToolSource.BUNDLED || csLocator.getSourceType() == ToolSource.BUNDLED) {
                    switchToolVersionNeeded = true;
                }
            }
        }

        if (getPropertiesFileVersion() >= 73) {
            if (map.containsKey("aiHelperEnabled")) {
                aiHelperEnabled = (boolean) map.get("aiHelperEnabled");
            }

            if (map.containsKey("aiHelperModel")) {
                // AiProvider.valueOf and Temperature.valueOf throw on unknown names, which aborts
                // the rest of the load.
                aiHelperModel = AiProvider.valueOf((String) map.get("aiHelperModel"));
            }

            if (map.containsKey("aiHelperTemperature")) {
                aiHelperTemperature = Temperature.valueOf((String) map.get("aiHelperTemperature"));
            }

            if (map.containsKey("openAiSettings")) {
                // Both configs are rebuilt from their nested maps, the same maps toMap writes
                // through each config's toMap.
                openAiSettings = EncryptedKeyConfig.fromMap((Map) map.get("openAiSettings"));
            }

            if (map.containsKey("azureAiSettings")) {
                azureAiSettings = ApiKeyConfig.fromMap((Map) map.get("azureAiSettings"));
            }
        } else {

            // older files: take the OpenAI key over from the key-value store
            final KeyValueStore ivStore = KeyValueDatabase.getInstance().getStore("aiHelper");
            // Pre-73 files look in the "aiHelper" key-value store; both the IV and the encrypted
            // password must be non-empty Base64 text, since java.util.Base64 throws on invalid
            // input.
            final String iv = ivStore.get("iv");
            final String password = ivStore.get("encryptedPassword");

            if (!Strings.isNullOrEmpty(iv) && !Strings.isNullOrEmpty(password)) {
                byte[] ivFromDB = Base64.getDecoder().decode(iv);
                byte[] passwordFromDB = Base64.getDecoder().decode(password);

                EncryptedString encryptedKey = new EncryptedString(passwordFromDB, ivFromDB);
                // The stored key is only moved into openAiSettings when PolicyReader does not
                // disable AI helper configuration; otherwise it stays unset.
                if (!PolicyReader.isAiHelperConfigurationDisabled()) {
                    getOpenAiSettings().setEncryptedKey(encryptedKey);
                }
            }
        }

        if (getPropertiesFileVersion() >= 74) {
            if (map.containsKey("autoRunDefaultCollectionQuery")) {
                // The last gated section; a new setting added after it would need a check against
                // a higher PROPERTIES_VERSION.
                autoRunDefaultCollectionQuery = (Boolean) map.get("autoRunDefaultCollectionQuery");
            }
        }

        return true;
    }

    /**
     * True for any string that does not end with "100.5", so "abc" resets to DEFAULT while
     * "x100.5" is parsed. A null argument throws.
     */
    private boolean isBundledToolsVersionDefault(String version) {
        return !version.endsWith("100.5");
    }

    /**
     * False when the version ends with "5.0" or "1.5": "2.5.0" gives false, "2.4" gives true.
     */
    public boolean isSupportedVersion(String version) {
        return !version.endsWith("5.0") && !version.endsWith("1.5");
    }

    /**
     * Reuses the anonymous id of the connection source's default config when that config exists
     * and has a non-empty id; otherwise generates a random UUID. The result is therefore never
     * empty.
     */
    private void createAnonymousId() {
        String id = null;

        final var config = RoboMongoConnectionSource.getInstance().findDefaultConfig();
        if (null != config) {
            id = config.getAnonymousId();
        }

        if (Strings.isNullOrEmpty(id)) {
            id = UUID.randomUUID().toString();
        }

        Logger.debug("New installation ID: " + id);

        setAnonymousId(id);
        anonymousIdCreated = true;
    }

    public boolean isAnonymousIdCreated() {
        return anonymousIdCreated;
    }

    /**
     * Uses a LinkedHashMap so entries come out in the order written. It can change state: it
     * creates an anonymous id when none is set and may turn on deletion capture. Several values
     * are the live internal maps and sets rather than copies, so changing the returned map's
     * values changes this instance.
     */
    public Map toMap() {
        final Map result = new LinkedHashMap();

        // Always the current number, so a saved map reloads through every gated section of
        // fillFromMap.
        result.put("PropertiesFileVersion", PROPERTIES_VERSION);

        result.put("checkForUpdates", checkForUpdates);
        result.put("acceptedEulaVersions", getAcceptedEulaVersions());

        result.put("EncodingLUUID", encodingUuid);
        // Generates an id on demand so "AnonymousID" is never written empty.
        if (Strings.isNullOrEmpty(getAnonymousId())) {
            createAnonymousId();
        }

        result.put("AnonymousID", getAnonymousId());

        result.put("initNumDocsInDocsView", getInitNumDocsInDocsView());

        result.put("showProjectionSort", isShowProjectionSort());
        result.put("showTypeIconsTreeView", isShowTypeIconsTreeView());

        result.put("megaShellLoadResourceFile", isMegaShellLoadResourceFile());
        result.put("megaShellEnterExecutes", megaShellEnterExecutes);
        result.put("defCollView", getDefaultCollectionView().toPropertiesString());

        result.put("dateDisplayTZ", getDateDisplayTz());
        result.put("dateDisplayFormat", getDateDisplayFormat().toString());

        result.put("checkForUpdatesCommercial", isCheckForUpdatesCommercialFlag());

        result.put("startupWithCM", isStartupWithCm());

        result.put("keysSortOrder", keysSortOrder);

        result.put("jsonViewFormat", jsonViewFormat);

        result.put("autoExpandFirstDoc", isAutoExpandFirstDoc());

        result.put("showTypeIconsTableView", isShowTypeIconsTableView());
        result.put("allowMultipleCollectionTabs", isAllowMultipleCollectionTabs());

        result.put("IntelliShellRetainPreviousResultTabs", intelliShellSettings.isRetainPreviousResultTabs());

        result.put("IntelliShellShowRawShellOutput", intelliShellSettings.isShowRawShellOutput());

        result.put("maxNumberBackOps", getMaxNumberBackOps());
        // Joined with LIST_SEPARATOR to match the split in fillFromMap; the order follows the
        // HashSet and is not fixed.
        result.put("taskMonitorFilterOps", String.join(LIST_SEPARATOR, taskMonitorFilterOps));

        result.put("taskMonitorAutoRefreshPeriod", taskMonitorAutoRefreshPeriod);
        result.put("taskMonitorSlowDefinition", taskMonitorSlowDefinition);

        result.put("editorFontName", getEditorFontName());
        result.put("editorFontStyle", getEditorFontStyle());
        result.put("editorFontHeight", getEditorFontHeight());

        // Joined with a comma, matching fillFromMap's split; an empty set is written as "".
        result.put("uncheckedImportSources", String.join(",", uncheckedImportSources));
        result.put("serverStatusSelectedCharts", serverStatusSelectedCharts);
        result.put("serverStatusPeriodMillis", serverStatusPeriodMillis);
        result.put("showDbInCollectionsTab", isShowDbInCollectionsTab());
        result.put("hasImportedExternalConnections", hasImportedExternalConnectionsFlag());
        result.put("firstInstalledAppVersion", getFirstInstalledAppVersion());
        result.put("sendAnonymousTelemetryDataFV32", isSendAnonymousTelemetryDataFlag());
        result.put("theme", theme.name());
        result.put("isWelcomePageEnabled", isWelcomePageEnabled());

        // The live map is written, not a copy.
        result.put("toolExecutableSourceMap", toolExecutableSourceMap);

        result.put("defaultIdType", getDefaultIdType().toString());
        // Written as a String on purpose, matching the parseBoolean read in fillFromMap.
        result.put("readOnlyLockPreset", "" + isReadOnlyLockPreset());
        // Enum names and date strings go out as plain strings; keys cannot collide because they
        // come from enum keys already unique in the source map.
        result.put("dismissedNotifications", this.dismissedNotifications.entrySet().stream()
                .collect(Collectors.toMap(
                        entry -> entry.getKey().toString(),
                        entry -> entry.getValue().toString()
                )));
        // Saved under "toolExecutablePath", which fillFromMap merges last for version 30 and later
        // files.
        result.put("toolExecutablePath", this.toolExecutablePathMap);
        result.put("shellMongoRcFilePath", getShellMongoRcFilePath());

        result.put("retainPrevAggregationResultTabs", isRetainPrevAggregationResultTabs());
        result.put("retainPrevMapReduceResultTabs", isRetainPrevMapReduceResultTabs());

        result.put("numColsDocsView", getNumColsDocsView());

        result.put("defaultCollectionViewType", getDefaultCollectionViewType().encode());
        result.put("numChildrenTreeView", getNumChildrenTreeView());

        result.put("disableBackgroundUpdater", isDisableBackgroundUpdaterFlag());

        result.put("taskMonitorExpiredOperationsTimeout", taskMonitorExpiredOperationsTimeout);

        result.put("expandEmbeddedFieldsTableView", isExpandEmbeddedFieldsTableView());

        result.put("IntelliShellAutoActivationStatus", intelliShellSettings.isAutoActivationStatus());

        result.putAll(getProxySettings().toMap());

        result.put("userFirstName", getUserFirstName());
        result.put("userLastName", getUserLastName());
        result.put("userEmail", getUserEmail());

        result.put("editorTabWidth", getEditorTabWidth());

        result.put("showTypeColorsTreeView", isShowTypeColorsTreeView());
        result.put("showTypeColorsTableView", isShowTypeColorsTableView());

        result.put("trialsForVersions", getTrialsForVersions());

        result.put("isLicenseTampered", isLicenseTampered());
        result.put("whatsNewHighestVersionShown", whatsNewHighestVersionShown);

        // On reload this string goes through isBundledToolsVersionDefault, so only values ending
        // with "100.5" survive unchanged.
        result.put("bundledToolsVersion", bundledToolsVersion.getPropertyString());
        result.put("defaultSchemaScanOrder", getDefaultSchemaScanOrder().encode());
        result.put("tableViewAutoSizeMode", getTableViewAutoSizeMode());

        // Left out when no choice exists, so a reload of a version 42 or later map fills in
        // defaultSaveApplicationState instead.
        if (getSaveApplicationState() != null) {
            result.put("saveApplicationState", getSaveApplicationState());
        }

        result.put("showWhatsNewPageOnUpdate", isShowWhatsNewPageOnUpdate());
        result.put("isQuickstartOnStartupEnabled", quickstartOnStartupEnabled);

        // Left out when null; fillFromMap then keeps KeyStoreType.DefaultKeyStore.
        if (keyStore != null) {
            result.put("keyStore", keyStore.toString());
        }
        // Goes through getMaxHistorySize, so a value below 1 is repaired and saved as the default
        // capacity.
        result.put("maxHistorySize", getMaxHistorySize());

        result.put("toastNotificationDuration", getToastNotificationDuration());

        result.put("connectionManagerSortColumn", getConnectionManagerSortColumn());
        result.put("connectionManagerSortDirection", getConnectionManagerSortDirection());
        result.put("wordWrapStates", getWordWrapStates());
        result.put("recentConnectionsLimit", recentConnectionsLimit);

        result.put("shellOutputLimit", intelliShellSettings.getRawShellOutputLimit());

        result.put("shortcutManager", getShortcutManager().exportBindings());

        result.put("pinIntelliShellTabsByDefault", intelliShellSettings.isPinIntelliShellTabsByDefault());
        result.put("queryBuilderAutoCompletion", isQueryBuilderAutoCompletionFlag());

        result.put("showFunctionsInConnectionTree", isShowFunctionsInConnectionTree());
        result.put("showUsersInConnectionTree", isShowUsersInConnectionTree());
        result.put("showRolesInConnectionTree", isShowRolesInConnectionTree());

        result.put("bundledShellVersion", getBundledShellVersion().getPropertyString());
        result.put("bundledToolsVersionV2", getBundledToolsVersionV2().getPropertyString());
        result.put("enableQueryAssistByDefault", intelliShellSettings.isEnableQueryAssistByDefault());

        result.put("mongoConnectionManagerColumnWidths", getMongoColumnWidths());
        result.put("sqlConnectionManagerColumnWidths", getSqlColumnWidths());

        result.put("autoActivationStatusOnSqlTab", isAutoActivationStatusOnSqlTabFlag());
        result.put("showNonCommTerms", isShowNonCommTermsFlag());

        result.put("autoOpenVQB", getAutoOpenVqb());
        result.put("showValueSearchAdvancedOptions", isShowValueSearchAdvancedOptions());

        result.put("lastOpenedFilePath", getLastOpenedFilePath());
        result.put("autoRunDefaultIntelliShellQuery", getAutoRunDefaultIntelliShellQuery());
        result.put("versionFeaturesShown", getVersionFeaturesShown());

        result.put("toolbarIconsSize", getToolbarIconsSize());
        result.put("toolbarShowLabels", isToolbarShowLabelsFlag());

        result.put("numberingTableViewEnabled", isNumberingTableViewEnabled());

        result.put("ssoEnabled", ssoEnabled);
        result.put("ssoDomainName", ssoDomainName);

        // Always false by the time a loaded instance is saved, because fillFromMap consumes the
        // flag.
        result.put("switchShellVersionSH15", isSwitchShellVersionSh15());
        result.put("shouldLimitIntelliShellResultTabs", isShouldLimitIntelliShellResultTabs());
        result.put("maxNumOfIntelliShellOutputTabs", getMaxNumOfIntelliShellOutputTabs());
        result.put("autoCompleteBracketPairs", isAutoCompleteBracketPairs());

        result.put("encryptionMode", getEncryptionMode().name());

        result.put("trackOpenedCollection", isTrackOpenedCollection());

        result.put("enableCollectionHistory", isEnableCollectionHistoryFlag());
        result.put("collectionHistoryWasInUse", getCollectionHistoryWasInUseValue());
        result.put("collectionHistoryPurgePeriod", getCollectionHistoryPurgePeriod());
        result.put("collectionHistoryLimit", getCollectionHistoryLimit());
        result.put("enablePurgeCollectionHistoryByDateLimit", isEnablePurgeByDateFlag());
        result.put("enablePurgeCollectionHistoryBySizeLimit", isEnablePurgeBySizeFlag());
        result.put("dateShownFreeUserNotification1", getDateShownFreeUserNotification1());
        result.put("dateShownFreeUserNotification2", getDateShownFreeUserNotification2());
        result.put("dateShownFreeUserNotification3", getDateShownFreeUserNotification3());

        result.put("currentTestingActions", getCurrentTestingActions());

        result.put("tableViewColorDefinitions", getTableViewColorDefinitions().toMap());
        result.put("treeViewColorDefinitions", getTreeViewColorDefinitions().toMap());
        result.put("editorColorDefinitions", getEditorColorDefinitions().toMap());

        // Oracle
        result.put("lastLoadedFileNameOracleJDBC", getLastLoadedFileNameOracleJdbc());

        // DB2
        result.put("lastLoadedFileNameDB2JDBC", getLastLoadedFileNameDb2Jdbc());

        // Sybase
        result.put("lastLoadedFileNameSybaseJDBC", getLastLoadedFileNameSybaseJdbc());

        result.put("doNotShowTeamSharingIntroTab", isDoNotShowTeamSharingIntroTab());
        result.put("enableTeamSharing", isEnableTeamSharing());
        result.put("queryManagerSortDirection", getQueryManagerSortDirection());
        result.put("queryManagerSortColumn", getQueryManagerSortColumn());
        result.put("hasFinishedOnboarding", isFinishedOnboarding());

        // with history enabled, at least deletions are captured
        if (isEnableCollectionHistoryFlag()) {
            // Writes the field itself, not just the output, so saving with history on and both
            // capture flags off leaves the instance capturing deletions.
            if (!isCaptureDocumentUpdateFlag() && !isCaptureDocumentDeletionFlag()) {
                captureDocumentDeletion = true;
            }
        }
        result.put("captureDocumentUpdate", isCaptureDocumentUpdateFlag());
        result.put("captureDocumentDeletion", isCaptureDocumentDeletionFlag());

        result.put("collectionHistoryStorageSchemaVersion", getCollectionHistoryStorageSchemaVersion());

        //My Resources
        result.put("myResourcesPaneExpanded", isMyResourcesPaneExpandedFlag());

        result.put("autoActivationStatusOnCollectionTab", isAutoActivationStatusOnCollectionTabFlag());

        // AI Helper
        result.put("aiHelperEnabled", this.isAiHelperEnabled());
        // Saved by enum name, the form valueOf expects on reload.
        result.put("aiHelperModel", this.aiHelperModel.name());
        result.put("aiHelperTemperature", this.aiHelperTemperature.name());
        result.put("openAiSettings", this.getOpenAiSettings().toMap());
        result.put("azureAiSettings", this.getAzureAiSettings().toMap());

        // Collection View
        result.put("autoRunDefaultCollectionQuery", isAutoRunDefaultCollectionQuery());

        return result;
    }

    /**
     * Non-persistent copy made by saving to a map and filling a new instance from it. Because
     * PROPERTIES_VERSION is written, every section runs, including calls to ThemeSettings,
     * ShellFactory and the tool resolvers.
     */
    public AppProperties copy() {
        final AppProperties result = new AppProperties(false);
        result.fillFromMap(this.toMap());

        return result;
    }

    /**
     * Delegates to sessionState, which was created with this instance.
     */
    public boolean loadProperties() {
        return sessionState.loadProperties();
    }

    /**
     * Delegates to sessionState as well; reading and writing the file are both its responsibility.
     */
    public boolean saveProperties() {
        return sessionState.saveProperties();
    }

    public boolean isShouldLimitIntelliShellResultTabsFlag() {
        return isShouldLimitIntelliShellResultTabs();
    }

    public void setShouldLimitIntelliShellResultTabs(boolean shouldLimitIntelliShellResultTabs) {
        this.shouldLimitIntelliShellResultTabs = shouldLimitIntelliShellResultTabs;
    }

    public int getMaxNumOfIntelliShellOutputTabs() {
        return maxNumOfIntelliShellOutputTabs;
    }

    public void setMaxNumOfIntelliShellOutputTabs(int maxNumOfIntelliShellOutputTabs) {
        // keeps the current value unless the new one is positive.
        this.maxNumOfIntelliShellOutputTabs =
                maxNumOfIntelliShellOutputTabs > 0 ? maxNumOfIntelliShellOutputTabs : getMaxNumOfIntelliShellOutputTabs();
    }

    public String getQueryManagerSortColumn() {
        return queryManagerSortColumn;
    }

    public void setQueryManagerSortColumn(String queryManagerSortColumn) {
        this.queryManagerSortColumn = queryManagerSortColumn;
    }

    public int getQueryManagerSortDirection() {
        return queryManagerSortDirection;
    }

    public void setQueryManagerSortDirection(int queryManagerSortDirection) {
        this.queryManagerSortDirection = queryManagerSortDirection;
    }

    public boolean isReadOnlyLockPreset() {
        return readOnlyLockPreset;
    }

    public void setReadOnlyLockPreset(boolean readOnlyLockPreset) {
        this.readOnlyLockPreset = readOnlyLockPreset;
    }

    //unchecked
    public void addUncheckedImportSource(String source) {
        // Adds to the live set that toMap joins; duplicates collapse because it is a Set.
        uncheckedImportSources.add(source);
    }

    /**
     * Sources are checked by default; only names added through addUncheckedImportSource or loaded
     * from the file count as unchecked.
     */
    public boolean isImportSourceChecked(String source) {
        return !uncheckedImportSources.contains(source);
    }

    /**
     * Returns the live unchecked-sources set, so changes made by the caller change this instance.
     */
    public Set getRequiredSet() {
        return uncheckedImportSources;
    }

    public int getTaskMonitorSlowDefinition() {
        return taskMonitorSlowDefinition;
    }

    public void setTaskMonitorSlowDefinition(int taskMonitorSlowDefinition) {
        this.taskMonitorSlowDefinition = taskMonitorSlowDefinition;
    }

    public int getTaskMonitorAutoRefreshPeriod() {
        return taskMonitorAutoRefreshPeriod;
    }

    public void setTaskMonitorAutoRefreshPeriod(int taskMonitorAutoRefreshPeriod) {
        this.taskMonitorAutoRefreshPeriod = taskMonitorAutoRefreshPeriod;
    }


    public int getTaskMonitorExpiredOperationsTimeout() {
        return taskMonitorExpiredOperationsTimeout;
    }

    public void setTaskMonitorExpiredOperationsTimeout(int taskMonitorExpiredOperationsTimeout) {
        this.taskMonitorExpiredOperationsTimeout = taskMonitorExpiredOperationsTimeout;
    }

    /**
     * Compares by the op type's name string, the form stored in the set and saved.
     */
    public boolean isOpFiltered(ProfilerOpType opType) {
        return taskMonitorFilterOps.contains(opType.name);
    }

    public void addOpFilter(ProfilerOpType opType) {
        taskMonitorFilterOps.add(opType.name);
    }

    /**
     * Adds the name when absent and removes it when present, so two calls restore the starting
     * state.
     */
    public void toggleOpFilter(ProfilerOpType opType) {
        if (taskMonitorFilterOps.contains(opType.name)) {
            taskMonitorFilterOps.remove(opType.name);
        } else {
            taskMonitorFilterOps.add(opType.name);
        }
    }

    /**
     * Each call copies the accepted set through getAcceptedEulaVersions before the contains check.
     */
    public boolean isEulaAccepted(Fingerprint fingerprint) {
        return getAcceptedEulaVersions().contains(fingerprint.getKey());
    }

    /**
     * Adds straight to the field, which after a load is the set object taken from the map.
     */
    public void acceptEula(Fingerprint fingerprint) {
        acceptedEulaVersions.add(fingerprint.getKey());
    }

    // check for updates
    public boolean isCheckForUpdates() {
        return checkForUpdates;
    }

    public void setCheckForUpdates(boolean checkForUpdates) {
        this.checkForUpdates = checkForUpdates;
    }

    // installation / anonymous id
    public String getAnonymousId() {
        return anonymousId;
    }

    public void setAnonymousId(String anonymousId) {
        this.anonymousId = anonymousId;
    }

    public boolean isShowNonCommTerms() {
        return isShowNonCommTermsFlag();
    }

    public void setShowNonCommTerms(boolean flag) {
        this.showNonCommTerms = flag;
    }

    /**
     * Null or any unrecognised code gives RAW: "JUUID" gives JUUID, and "abc" gives RAW.
     */
    public UuidEncoding getEncodingUuid() {
        if (null == encodingUuid) {
            return UuidEncoding.RAW;
        }

        return switch (encodingUuid) {
            case "CSUUID" -> UuidEncoding.CSUUID;
            case "JUUID" -> UuidEncoding.JUUID;
            case "PYUUID" -> UuidEncoding.PYUUID;
            case "RAWUUID" -> UuidEncoding.RAW;
            default -> UuidEncoding.RAW;
        };
    }

    /**
     * The inverse of getEncodingUuid; a null argument throws on the switch, and a constant outside
     * the four cases leaves the code unchanged.
     */
    public void setEncodingUuid(UuidEncoding idFormat) {
        switch (idFormat) {
            case CSUUID:
                encodingUuid = "CSUUID";
                break;
            case JUUID:
                encodingUuid = "JUUID";
                break;
            case PYUUID:
                encodingUuid = "PYUUID";
                break;
            case RAW:
                encodingUuid = "RAWUUID";
                break;
        }
    }

    /**
     * Copies the given charts into the existing set rather than replacing it, so sets returned
     * earlier by getServerStatusSelectedCharts stay current. Passing that same set in empties it,
     * because it is cleared before the copy.
     */
    public void setServerStatus(int serverStatusPeriodMillis, Set serverStatusSelectedCharts) {
        this.serverStatusPeriodMillis = serverStatusPeriodMillis;
        this.serverStatusSelectedCharts.clear();

        this.serverStatusSelectedCharts.addAll(serverStatusSelectedCharts);
    }

    public int getServerStatusPeriodMillis() {
        return serverStatusPeriodMillis;
    }

    /**
     * Returns the live set, the same object toMap writes.
     */
    public Set getServerStatusSelectedCharts() {
        return serverStatusSelectedCharts;
    }

    public boolean isShowDbInCollectionsTab() {
        return showDbInCollectionsTab;
    }

    public void setShowDbInCollectionsTab(boolean showDbInCollectionsTab) {
        this.showDbInCollectionsTab = showDbInCollectionsTab;
    }

    public boolean hasImportedExternalConnections() {
        return hasImportedExternalConnectionsFlag();
    }

    public void setHasImportedExternalConnections(boolean hasImportedExternalConnections) {
        this.hasImportedExternalConnections = hasImportedExternalConnections;
    }

    public ThemeMode getTheme() {
        return theme;
    }

    public void setTheme(ThemeMode theme) {
        this.theme = theme;
    }

    public ViewMode getDefaultCollectionView() {
        return defaultCollectionView;
    }

    public void setDefaultCollectionView(ViewMode defaultCollectionView) {
        this.defaultCollectionView = defaultCollectionView;
    }

    public int getInitNumDocsInDocsView() {
        return initNumDocsInDocsView;
    }

    public void setInitNumDocsInDocsView(int initNumDocsInDocsView) {
        this.initNumDocsInDocsView = initNumDocsInDocsView;
    }

    public boolean isMegaShellLoadResourceFile() {
        return megaShellLoadResourceFileFlag();
    }

    public void setMegaShellLoadResourceFile(boolean megaShellLoadResourceFile) {
        this.megaShellLoadResourceFile = megaShellLoadResourceFile;
    }

    public String getShellMongoRcFilePath() {
        return shellMongoRcFilePath;
    }

    public void setShellMongoRcFilePath(String shellMongoRcFilePath) {
        this.shellMongoRcFilePath = shellMongoRcFilePath;
    }

    public String getDateDisplayTz() {
        return dateDisplayTz;
    }

    public void setDateDisplayTz(String dateDisplayTz) {
        this.dateDisplayTz = dateDisplayTz;
    }

    public LocaleOption getDateDisplayFormat() {
        return dateDisplayFormat;
    }

    public void setDateDisplayFormat(LocaleOption dateDisplayFormat) {
        this.dateDisplayFormat = dateDisplayFormat;
    }

    public boolean isCheckForUpdatesCommercial() {
        return isCheckForUpdatesCommercialFlag();
    }

    public void setCheckForUpdatesCommercial(boolean checkForUpdatesCommercial) {
        this.checkForUpdatesCommercial = checkForUpdatesCommercial;
    }

    // returns and takes the inverse of the stored "disable" flag
    public boolean isDisableBackgroundUpdater() {
        return !isDisableBackgroundUpdaterFlag();
    }

    public void setDisableBackgroundUpdater(boolean enabled) {
        this.disableBackgroundUpdater = !enabled;
    }

    public boolean isShowProjectionSort() {
        return showProjectionSort;
    }

    public void setShowProjectionSort(boolean showProjectionSort) {
        this.showProjectionSort = showProjectionSort;
    }

    public boolean isShowValueSearchAdvancedOptions() {
        return showValueSearchAdvancedOptions;
    }

    public void setShowValueSearchAdvancedOptions(boolean showValueSearchAdvancedOptions) {
        this.showValueSearchAdvancedOptions = showValueSearchAdvancedOptions;
    }

    public boolean isShowTypeIconsTreeView() {
        return showTypeIconsTreeView;
    }

    public void setShowTypeIconsTreeView(boolean showTypeIconsTreeView) {
        this.showTypeIconsTreeView = showTypeIconsTreeView;
    }

    public boolean isShowTypeIconsTableView() {
        return showTypeIconsTableView;
    }

    public void setShowTypeIconsTableView(boolean showTypeIconsTableView) {
        this.showTypeIconsTableView = showTypeIconsTableView;
    }

    public ColorScheme getTreeViewColorDefinitions() {
        return treeViewColorDefinitions;
    }

    public void setTreeViewColorDefinitions(ColorScheme treeViewColorDefinitions) {
        this.treeViewColorDefinitions = treeViewColorDefinitions;
    }

    public ColorScheme getTableViewColorDefinitions() {
        return tableViewColorDefinitions;
    }

    public void setTableViewColorDefinitions(ColorScheme tableViewColorDefinitions) {
        this.tableViewColorDefinitions = tableViewColorDefinitions;
    }

    public ColorScheme getEditorColorDefinitions() {
        return editorColorDefinitions;
    }

    public void setEditorColorDefinitions(ColorScheme editorColorDefinitions) {
        this.editorColorDefinitions = editorColorDefinitions;
    }

    public boolean isExpandEmbeddedFieldsTableView() {
        return expandEmbeddedFieldsTableView;
    }

    public void setExpandEmbeddedFieldsTableView(boolean expandEmbeddedFieldsTableView) {
        this.expandEmbeddedFieldsTableView = expandEmbeddedFieldsTableView;
    }

    public ProxyParameters getProxyConfig() {
        // Both proxy accessors pass straight through to the ProxySettings object that fillFromMap
        // and toMap also use.
        return getProxySettings().getProxyServer();
    }

    public void setProxyConfig(ProxyParameters proxyParameters) {
        getProxySettings().setProxyServer(proxyParameters);
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    public void setSsoEnabled(boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public String getSsoDomainName() {
        return ssoDomainName;
    }

    public void setSsoDomainName(String ssoDomainName) {
        this.ssoDomainName = ssoDomainName;
    }

    public boolean isProxyEnabled() {
        return getProxySettings().isProxyEnabled();
    }

    public void setProxyEnabled(boolean enabled) {
        getProxySettings().setProxyEnabled(enabled);
    }

    /**
     * Returns Proxy.NO_PROXY whenever the proxy is disabled, whatever server settings are stored.
     */
    public Proxy getProxy() {
        if (getProxySettings().isProxyEnabled() == true) {
            return getProxySettings().getProxy();
        }

        return Proxy.NO_PROXY;
    }

    public boolean isProxyAuthenticationEnabled() {
        // Reports ProxySettings' flag for a separate license-manager proxy configuration.
        return getProxySettings().isUseDifferentProxyConfigForLicenseManager();
    }

    public void setUseDifferentProxyConfigForLicenseManager(boolean useDifferentProxyConfigForLicenseManager) {
        getProxySettings().setUseDifferentProxyConfigForLicenseManager(useDifferentProxyConfigForLicenseManager);
    }

    public t3.common.auth.proxy.ProxySettings getProxyCredentials() {
        return getProxySettings().getProxyConfigForLicenseManager();
    }

    public void setProxyCredentials(t3.common.auth.proxy.ProxySettings proxyCredentials) {
        getProxySettings().setProxyConfigForLicenseManager(proxyCredentials);
    }

    public boolean isAllowMultipleCollectionTabs() {
        return allowMultipleCollectionTabs;
    }

    public void setAllowMultipleCollectionTabs(boolean allowMultipleCollectionTabs) {
        this.allowMultipleCollectionTabs = allowMultipleCollectionTabs;
    }

    public boolean isWelcomePageEnabled() {
        return isWelcomePageEnabled;
    }

    public void setWelcomePageEnabled(boolean welcomePageEnabled) {
        isWelcomePageEnabled = welcomePageEnabled;
    }

    public boolean isQuickstartOnStartupEnabled() {
        return quickstartOnStartupEnabled;
    }

    public void setQuickstartOnStartupEnabled(boolean quickstartOnStartupEnabled) {
        this.quickstartOnStartupEnabled = quickstartOnStartupEnabled;
    }

    public boolean isStartupWithCm() {
        return startupWithCm;
    }

    public void setStartupWithCm(boolean val) {
        startupWithCm = val;
    }

    public boolean isSwitchToolVersionNeeded() {
        return switchToolVersionNeeded;
    }

    public void setSwitchToolVersionNeeded(boolean switchToolVersionNeeded) {
        this.switchToolVersionNeeded = switchToolVersionNeeded;
    }


    /**
     * Only the exact string "alpha" counts; any other stored value sorts naturally.
     */
    public boolean isKeysSortAlpha() {
        return keysSortOrder.equals("alpha");
    }

    public void setKeysSortAlpha(boolean val) {
        keysSortOrder = val ? "alpha" : "natural";
    }

    /**
     * Unknown codes, including the default "shell", give JSON_MONGO_SHELL, so a bad stored value
     * falls back silently.
     */
    public ExportFormat getJsonExportFormat() {
        return switch (jsonViewFormat) {
            case "mongoexport" -> ExportFormat.JSON_MONGOEXPORT;
            case "simple" -> ExportFormat.JSON_SIMPLE_MULTILINE;
            case "pure" -> ExportFormat.JSON_PURE_MULTILINE;
            case "mongosh" -> ExportFormat.JSON_MONGOSH;
            default -> ExportFormat.JSON_MONGO_SHELL;
        };
    }

    /**
     * The inverse mapping; any format without its own code, including JSON_MONGO_SHELL, is stored
     * as "shell".
     */
    public void setJsonExportFormat(ExportFormat format) {
        if (format == ExportFormat.JSON_MONGOEXPORT) {
            jsonViewFormat = "mongoexport";
        } else if (format == ExportFormat.JSON_SIMPLE_MULTILINE) {
            jsonViewFormat = "simple";
        } else if (format == ExportFormat.JSON_PURE_MULTILINE) {
            jsonViewFormat = "pure";
        } else if (format == ExportFormat.JSON_MONGOSH) {
            jsonViewFormat = "mongosh";
        } else {
            jsonViewFormat = "shell";
        }
    }

    public boolean isAutoExpandFirstDoc() {
        return autoExpandFirstDoc;
    }

    public void setAutoExpandFirstDoc(boolean autoExpandFirstDoc) {
        this.autoExpandFirstDoc = autoExpandFirstDoc;
    }

    /**
     * returns: true/false - explicitly defined application state saving prefs
     * null - save application state prefs choice did not happen.
     */
    public Boolean getSaveApplicationState() {
        return saveApplicationState;
    }

    public void setSaveApplicationState(Boolean saveApplicationState) {
        this.saveApplicationState = saveApplicationState;
    }

    /**
     * Needs the SESSION_RESTORE feature; an explicit choice wins, and with none the edition-based
     * default computed at construction applies.
     */
    public boolean isSessionRestoreEnabled() {
        return AppInfo.hasFeature(AppFeature.SESSION_RESTORE)
                && (getSaveApplicationState() != null ? getSaveApplicationState() : defaultSaveApplicationState);
    }

    public boolean isShowWhatsNewPageOnUpdate() {
        return showWhatsNewPageOnUpdate;
    }

    public void setShowWhatsNewPageOnUpdate(boolean showWhatsNewPageOnUpdate) {
        this.showWhatsNewPageOnUpdate = showWhatsNewPageOnUpdate;
    }

    public app.utils.settings.FeatureFlags getIntelliShellState() {
        return intelliShellSettings;
    }

    public DontAskAgainSettings getBookmarks() {
        return bookmarks;
    }

    public WindowStateManager getHistory() {
        return history;
    }

    public int getMaxNumberBackOps() {
        return maxNumberBackOps;
    }

    public void setMaxNumberBackOps(int val) {
        maxNumberBackOps = val;
    }

    public String getEditorFontName() {
        return editorFontName;
    }

    public void setEditorFontName(String editorFontName) {
        this.editorFontName = editorFontName;
    }

    public int getEditorFontStyle() {
        return editorFontStyle;
    }

    public void setEditorFontStyle(int editorFontStyle) {
        this.editorFontStyle = editorFontStyle;
    }

    public int getEditorFontHeight() {
        return editorFontHeight;
    }

    public void setEditorFontHeight(int editorFontHeight) {
        this.editorFontHeight = editorFontHeight;
    }

    public int getEditorTabWidth() {
        return editorTabWidth;
    }

    public void setEditorTabWidth(int editorTabWidth) {
        this.editorTabWidth = editorTabWidth;
    }

    /**
     * Implements VersionResolver by delegating to toolPaths.
     */
    @Override
    public ToolLocator resolveVersion(String toolName) {
        return toolPaths.resolveVersion(toolName);
    }

    public ToolDescriptor resolveMongoDriver() {
        return shellPaths.resolveMongoDriver();
    }

    public ToolLocator findToolLocator(String toolName, ToolSource type) {
        // Both locator accessors go through toolPaths with the tool name and source type as the
        // lookup key.
        return toolPaths.loadKey(toolName, type);
    }

    public void setToolLocator(String toolName, ToolSource type, ToolLocator newEntry) {
        toolPaths.storeKey(toolName, type, newEntry);
    }

    public void saveToolLocator(ToolLocator newEntry, boolean removeExisting) {
        // removeExisting is passed on unchanged to toolPaths.saveKey.
        toolPaths.saveKey(newEntry, removeExisting);
    }

    public void saveMongoDriver(ToolDescriptor descriptor, boolean toSaveProperties) {
        // The second flag is passed on unchanged to shellPaths.saveMongoDriver.
        shellPaths.saveMongoDriver(descriptor, toSaveProperties);
    }

    public void putToolSource(String toolName, ToolSource type) {
        // Stores the source's properties key, the form fillFromMap turns back into a ToolSource.
        this.toolExecutableSourceMap.put(toolName, type.getPropertiesKey());
    }

    public String getFirstInstalledAppVersion() {
        return firstInstalledAppVersion;
    }

    public void setFirstInstalledAppVersion(String firstInstalledAppVersion) {
        this.firstInstalledAppVersion = firstInstalledAppVersion;
    }

    /**
     * Parses the text after the first '$', so "x$y" parses "y"; without a '$', indexOf gives -1
     * and the whole string is parsed. A failed parse is logged and gives null.
     */
    public LicenseDate getFirstInstalledAppVersionParsed() {
        if (getFirstInstalledAppVersion() == null) {
            return null;
        }

        try {
            return LicenseDate
                    .fromString(getFirstInstalledAppVersion().substring(getFirstInstalledAppVersion().indexOf('$') + 1))
                    .get();
        } catch (Exception e) {
            Logger.error(e, String.format("Unable to obtain version number from %s", getFirstInstalledAppVersion()));
            return null;
        }
    }

    public boolean isSendAnonymousTelemetryData() {
        return isSendAnonymousTelemetryDataFlag();
    }

    public void setSendAnonymousTelemetryData(boolean sendAnonymousTelemetryData) {
        this.sendAnonymousTelemetryData = sendAnonymousTelemetryData;
    }

    public Set getAcceptedEulaVersions() {
        // Returns a copy, so changes by the caller never reach the stored set; use acceptEula to
        // add.
        return new HashSet(acceptedEulaVersions);
    }

    public void setAcceptedEulaVersions(Set acceptedEulaVersions) {
        this.acceptedEulaVersions = acceptedEulaVersions;
    }

    public Map getDismissedNotifications() {
        return dismissedNotifications;
    }

    /**
     * Only adds entries, never clears. An entry is kept only when its value parses as a
     * LicenseDate and its key names a Messages constant; anything else is skipped, and exceptions
     * thrown inside the loop body are swallowed.
     */
    public void setDismissedNotifications(Map dismissedNotifications) {
        dismissedNotifications.forEach((BiConsumer<String, String>) (key, value) -> {
            try {
                final LicenseDate date = LicenseDate.fromString(value).orElse(null);
                final Messages notification = EnumUtils.getEnum(Messages.class, key);
                if (date != null && notification != null) {
                    this.dismissedNotifications.put(notification, date);
                }
            } catch (Exception ignored) {
            }
        });
    }

    public ObjectIdType getDefaultIdType() {
        return defaultIdType;
    }

    public void setDefaultIdType(ObjectIdType defaultIdType) {
        this.defaultIdType = defaultIdType;
    }

    public boolean isRetainPrevAggregationResultTabs() {
        return retainPrevAggregationResultTabs;
    }

    public void setRetainPrevAggregationResultTabs(boolean flag) {
        retainPrevAggregationResultTabs = flag;
    }

    public boolean isRetainPrevMapReduceResultTabs() {
        return retainPrevMapReduceResultTabs;
    }

    public void setRetainPrevMapReduceResultTabs(boolean flag) {
        retainPrevMapReduceResultTabs = flag;
    }

    public boolean isLoadingInProgress() {
        return isLoading;
    }

    public int getNumColsDocsView() {
        return numColsDocsView;
    }

    public void setNumColsDocsView(int numColsDocsView) {
        this.numColsDocsView = numColsDocsView;
    }

    public int getNumChildrenTreeView() {
        return numChildrenTreeView;
    }

    public void setNumChildrenTreeView(int numChildrenTreeView) {
        this.numChildrenTreeView = numChildrenTreeView;
    }

    public AppTab getDefaultCollectionViewType() {
        return defaultCollectionViewType;
    }

    /**
     * Logs the change through TelemetryLogger before assigning, so the old value is still in the
     * field at that point.
     */
    public void setDefaultCollectionViewType(AppTab defaultCollectionViewType) {

        TelemetryLogger.INSTANCE.logChangedDefaultCollectionView(
                getDefaultCollectionViewType().toString(), defaultCollectionViewType.toString());

        this.defaultCollectionViewType = defaultCollectionViewType;
    }

    public int getPropertiesFileVersion() {
        return propertiesFileVersion;
    }

    public String getFilePathString() {
        return getFilePath().toAbsolutePath().toString();
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Returns the newest parseable entry of the trials set, or null when the set is empty or no
     * entry parses; unparseable entries are skipped.
     */
    public LicenseDate getMaxKnownVersion() {
        LicenseDate max = null;
        for (Object text : getTrialsForVersionsSet()) {
            LicenseDate version = LicenseDate.fromString((String) text).orElse(null);
            if (version != null && (max == null || version.compareWith(max) > 0)) {
                max = version;
            }
        }
        return max;
    }

    public void addTrialForVersion(LicenseDate version) {
        // Stores the version as its major.minor string in the live set, so two builds with the
        // same major and minor count as one entry.
        getTrialsForVersionsSet().add(version.toMajorMinorString());
    }

    /**
     * Package-private copy used by toMap, so the saved set is independent of the live one.
     */
    Set getTrialsForVersions() {
        return new HashSet<>(getTrialsForVersionsSet());
    }

    void setTrialsForVersions(Set versions) {
        // Replaces the set reference outright; later addTrialForVersion calls write into the given
        // set.
        this.trialsForVersions = versions;
    }

    public void setLicenseTampered(boolean flag) {
        isLicenseTampered = flag;
    }

    public boolean isLicenseTampered() {
        return isLicenseTampered;
    }

    /**
     * Null when nothing was recorded or the stored string no longer parses.
     */
    public LicenseDate getWhatsNewHighestVersionShown() {
        if (whatsNewHighestVersionShown == null) {
            return null;
        }

        return LicenseDate.fromString(whatsNewHighestVersionShown).orElse(null);
    }

    public void setWhatsNewHighestVersionShown(LicenseDate version) {
        // Stored as the full string form, which getWhatsNewHighestVersionShown parses back.
        this.whatsNewHighestVersionShown = (version == null) ? null : version.toFullString();
    }

    public ToolVersion getToolVersionV2() {
        return getBundledToolsVersionV2();
    }

    public void setBundledToolsVersionV2Of(ToolVersion toolsVersion) {
        this.bundledToolsVersionV2 = toolsVersion;
    }

    public ShellVersion getBundledShellVersion() {
        return bundledShellVersion;
    }

    public void setBundledShellVersion(ShellVersion bundledShellVersion) {
        this.bundledShellVersion = bundledShellVersion;
    }

    public EntryOrder getDefaultSchemaScanOrder() {
        return defaultSchemaScanOrder;
    }

    public void setDefaultSchemaScanOrder(EntryOrder defaultSchemaScanOrder) {
        this.defaultSchemaScanOrder = defaultSchemaScanOrder;
    }

    /**
     * A null mode reads as "OFF"; a stored name that is not an AutoSizeMode constant makes valueOf
     * throw.
     */
    public AutoSizeMode getTableViewAutoSizeModeEnum() {
        return AutoSizeMode.valueOf(getTableViewAutoSizeMode() == null ? "OFF" : getTableViewAutoSizeMode());
    }

    public void setTableViewAutoSizeMode(AutoSizeMode valueDisplayMode) {
        // Stored by toString, the name form valueOf reads back.
        tableViewAutoSizeMode = valueDisplayMode.toString();
    }

    public KeyStoreType getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStoreType keyStore) {
        this.keyStore = keyStore;
    }

    /**
     * Any value below 1, including the zero left when nothing set it, is replaced by the
     * HistoryList default and kept.
     */
    public int getMaxHistorySize() {
        if (maxHistorySize < 1) {
            // Defensive check for bogus values
            maxHistorySize = HistoryList.getDefaultCapacity();
        }
        return maxHistorySize;
    }

    /**
     * Values of zero or less are only logged, and nothing changes. An accepted size is also pushed
     * as the capacity of the four history singletons at once.
     */
    public void setMaxHistorySize(int maxHistorySize) {
        if (maxHistorySize <= 0) {
            Logger.warn("History size cannot be non-positive integer");
            return;
        }

        this.maxHistorySize = maxHistorySize;

        // Resize all histories to new capacity
        QueryHistory.getInstance().setCapacity(getMaxHistorySize());
        ScriptHistory.getInstance().setCapacity(getMaxHistorySize());
        SqlHistoryStore.getInstance().setCapacity(getMaxHistorySize());
        MaskingRule.getInstance().setCapacity(getMaxHistorySize());
    }

    public long getToastNotificationDuration() {
        return toastNotificationDuration;
    }

    public void setToastNotificationDuration(long toastNotificationDuration) {
        this.toastNotificationDuration = toastNotificationDuration;
    }

    public boolean isMigrationFromSqlInstructions() {
        // These instruction flags live in bookmarks as ints; a flag counts as shown only when it
        // equals 1.
        return bookmarks.getFlag("migration_from_sql_instructions") == 1;
    }

    public void setMigrationFromSqlInstructions(boolean shown) {
        final int flag = shown ? 1 : 0;
        bookmarks.setFlag("migration_from_sql_instructions", flag);
    }

    public boolean isMigrationToSqlInstructions() {
        return bookmarks.getFlag("migration_to_sql_instructions") == 1;
    }

    public void setMigrationToSqlInstructions(boolean shown) {
        final int flag = shown ? 1 : 0;
        bookmarks.setFlag("migration_to_sql_instructions", flag);
    }

    public boolean isTrackOpenedCollection() {
        return this.trackOpenedCollection;
    }

    public void setTrackOpenedCollection(boolean trackOpenedCollection) {
        this.trackOpenedCollection = trackOpenedCollection;
    }

    public int getRecentConnectionsLimit() {
        return recentConnectionsLimit;
    }

    public void setRecentConnectionsLimit(int recentConnectionsLimit) {
        this.recentConnectionsLimit = recentConnectionsLimit;
    }

    public boolean isReschemaInstructions() {
        return bookmarks.getFlag("reschema_instructions") == 1;
    }

    public void setReschemaInstructions(boolean shown) {
        final int flag = shown ? 1 : 0;
        bookmarks.setFlag("reschema_instructions", flag);
    }

    public boolean isDataMaskingInstructions() {
        return bookmarks.getFlag("data_masking_instructions") == 1;
    }

    public void setDataMaskingInstructions(boolean shown) {
        final int flag = shown ? 1 : 0;
        bookmarks.setFlag("data_masking_instructions", flag);
    }

    public boolean isAggregationInstructions() {
        return bookmarks.getFlag("aggregation_instructions") == 1;
    }

    public void setAggregationInstructions(boolean shown) {
        final int flag = shown ? 1 : 0;
        bookmarks.setFlag("aggregation_instructions", flag);
    }

    public String getConnectionManagerSortColumn() {
        return connectionManagerSortColumn;
    }

    public void setConnectionManagerSortColumn(String connectionManagerSortColumn) {
        this.connectionManagerSortColumn = connectionManagerSortColumn;
    }

    public int getConnectionManagerSortDirection() {
        return connectionManagerSortDirection;
    }

    public void setConnectionManagerSortDirection(int connectionManagerSortDirection) {
        this.connectionManagerSortDirection = connectionManagerSortDirection;
    }

    public Map getWordWrapStates() {
        return wordWrapStates;
    }

    public void setWordWrapStates(Map wordWrapStates) {
        this.getWordWrapStates().clear();
        // Clears and refills the existing map, so references from getWordWrapStates stay valid.
        this.getWordWrapStates().putAll(wordWrapStates);
    }

    public boolean isWordWrap(String builderId) {
        // Unknown ids read as false; a non-Boolean stored value would throw on the cast.
        return (boolean) getWordWrapStates().getOrDefault(builderId, false);
    }

    public void setWordWrap(String builderId, boolean enabled) {
        this.getWordWrapStates().put(builderId, enabled);
    }

    public KeyBindings getShortcutManager() {
        return shortcutManager;
    }

    public void setShortcutManager(KeyBindings shortcutManager) {
        this.shortcutManager = shortcutManager;
    }

    public boolean isQueryBuilderAutoCompletion() {
        return isQueryBuilderAutoCompletionFlag();
    }

    public void setQueryBuilderAutoCompletion(boolean queryBuilderAutoCompletion) {
        this.queryBuilderAutoCompletion = queryBuilderAutoCompletion;
    }

    /**
     * A null value is replaced by true and stored before answering, so this never returns from a
     * null.
     */
    public boolean isAutoOpenVqb() {
        if (getAutoOpenVqb() == null) {
            setAutoOpenVqb(true);
        }

        return getAutoOpenVqb();
    }

    public void setAutoOpenVqb(boolean flag) {
        this.autoOpenVqb = flag;
    }

    public boolean isShowFunctionsInConnectionTree() {
        return showFunctionsInConnectionTree;
    }

    public void setShowFunctionsInConnectionTree(boolean showFunctionsInConnectionTree) {
        this.showFunctionsInConnectionTree = showFunctionsInConnectionTree;
    }

    public boolean isShowUsersInConnectionTree() {
        return showUsersInConnectionTree;
    }

    public void setShowUsersInConnectionTree(boolean showUsersInConnectionTree) {
        this.showUsersInConnectionTree = showUsersInConnectionTree;
    }

    public boolean isShowRolesInConnectionTree() {
        return showRolesInConnectionTree;
    }

    public void setShowRolesInConnectionTree(boolean showRolesInConnectionTree) {
        this.showRolesInConnectionTree = showRolesInConnectionTree;
    }

    public Map getMongoColumnWidths() {
        return mongoConnectionManagerColumnWidths;
    }

    public void setMongoColumnWidths(Map mongoColumnWidths) {
        this.getMongoColumnWidths().clear();
        this.getMongoColumnWidths().putAll(mongoColumnWidths);
    }

    public Map getSqlColumnWidths() {
        return sqlConnectionManagerColumnWidths;
    }

    public void setSqlColumnWidths(Map sqlColumnWidths) {
        this.getSqlColumnWidths().clear();
        this.getSqlColumnWidths().putAll(sqlColumnWidths);
    }

    public boolean isAutoActivationStatusOnSqlTab() {
        return isAutoActivationStatusOnSqlTabFlag();
    }

    public void setAutoActivationStatusOnSqlTab(boolean autoActivationStatusOnSqlTab) {
        setAutoActivationStatusOnSqlTab(autoActivationStatusOnSqlTab, true);
    }

    /**
     * The save goes through getInstance(), so it writes the singleton's settings even when called
     * on another instance such as a copy.
     */
    public void setAutoActivationStatusOnSqlTab(boolean autoActivationStatusOnSqlTab, boolean saveToDisk) {
        this.autoActivationStatusOnSqlTab = autoActivationStatusOnSqlTab;
        if (saveToDisk) {
            AppProperties.getInstance().saveProperties();
        }
    }

    public Boolean getAutoRunDefaultIntelliShellQuery() {
        return autoRunDefaultIntelliShellQuery;
    }

    public void setAutoRunDefaultIntelliShellQuery(Boolean autoRunDefaultIntelliShellQuery) {
        this.autoRunDefaultIntelliShellQuery = autoRunDefaultIntelliShellQuery;
    }

    public String getLastOpenedFilePath() {
        return lastOpenedFilePath;
    }

    public void setLastOpenedFilePath(String lastOpenedFilePath) {
        this.lastOpenedFilePath = lastOpenedFilePath;
    }

    public LicenseDate getVersionFeaturesShownParsed() {
        if (getVersionFeaturesShown() == null) {
            return null;
        }

        return LicenseDate.fromString(getVersionFeaturesShown()).orElse(null);
    }

    public void setVersionFeaturesShown(LicenseDate version) {
        this.versionFeaturesShown = (version == null) ? null : version.toFullString();
    }

    public int getToolbarIconsSize() {
        return toolbarIconsSize;
    }

    public void setToolbarIconsSize(int toolbarIconsSize) {
        this.toolbarIconsSize = toolbarIconsSize;
    }

    public boolean isToolbarShowLabels() {
        return isToolbarShowLabelsFlag();
    }

    public void setToolbarShowLabels(boolean toolbarShowLabels) {
        this.toolbarShowLabels = toolbarShowLabels;
    }

    public boolean isAutoCompleteBracketPairs() {
        return autoCompleteBracketPairs;
    }

    public void setAutoCompleteBracketPairs(boolean autoCompleteBracketPairs) {
        this.autoCompleteBracketPairs = autoCompleteBracketPairs;
    }

    public EncryptionMode getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(EncryptionMode encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    public boolean isCaptureDocumentDeletion() {
        return isCaptureDocumentDeletionFlag();
    }

    public void setCaptureDocumentDeletion(boolean captureDocumentDeletion) {
        this.captureDocumentDeletion = captureDocumentDeletion;
    }

    public boolean isCaptureDocumentUpdate() {
        return isCaptureDocumentUpdateFlag();
    }

    public void setCaptureDocumentUpdate(boolean captureDocumentUpdate) {
        this.captureDocumentUpdate = captureDocumentUpdate;
    }

    public boolean isEnableCollectionHistory() {
        return isEnableCollectionHistoryFlag();
    }

    public void setEnableCollectionHistory(boolean enableCollectionHistory) {
        this.enableCollectionHistory = enableCollectionHistory;
    }

    public Optional getCollectionHistoryWasInUse() {
        // Decodes the stored int: -1 gives an empty Optional, 1 gives true, and any other value
        // gives false.
        return (getCollectionHistoryWasInUseValue() == -1)
                ? Optional.empty()
                : Optional.of(getCollectionHistoryWasInUseValue() == 1);
    }

    public void setCollectionHistoryWasInUse(boolean isInUse) {
        // Only writes 0 or 1; the -1 undefined state comes from the field default or a loaded
        // file.
        this.collectionHistoryWasInUse = isInUse ? 1 : 0;
    }

    public boolean isEnablePurgeCollectionHistoryByDateLimit() {
        return isEnablePurgeByDateFlag();
    }

    public void setEnablePurgeCollectionHistoryByDateLimit(boolean enablePurgeCollectionHistoryByDateLimit) {
        this.enablePurgeCollectionHistoryByDateLimit = enablePurgeCollectionHistoryByDateLimit;
    }

    public boolean isEnablePurgeCollectionHistoryBySizeLimit() {
        return isEnablePurgeBySizeFlag();
    }

    public void setEnablePurgeCollectionHistoryBySizeLimit(boolean enablePurgeCollectionHistoryBySizeLimit) {
        this.enablePurgeCollectionHistoryBySizeLimit = enablePurgeCollectionHistoryBySizeLimit;
    }

    public String getCollectionHistoryPurgePeriod() {
        return collectionHistoryPurgePeriod;
    }

    public void setCollectionHistoryPurgePeriod(String collectionHistoryPurgePeriod) {
        this.collectionHistoryPurgePeriod = collectionHistoryPurgePeriod;
    }

    public String getCollectionHistoryLimit() {
        return collectionHistoryLimit;
    }

    public void setCollectionHistoryLimit(String collectionHistoryLimit) {
        this.collectionHistoryLimit = collectionHistoryLimit;
    }

    public String getDateShownFreeUserNotification1() {
        return dateShownFreeUserNotification1;
    }

    public void setDateShownFreeUserNotification1(String dateShownFreeUserNotification1) {
        this.dateShownFreeUserNotification1 = dateShownFreeUserNotification1;
    }

    public String getDateShownFreeUserNotification2() {
        return dateShownFreeUserNotification2;
    }

    public void setDateShownFreeUserNotification2(String dateShownFreeUserNotification2) {
        this.dateShownFreeUserNotification2 = dateShownFreeUserNotification2;
    }

    public String getDateShownFreeUserNotification3() {
        return dateShownFreeUserNotification3;
    }

    public void setDateShownFreeUserNotification3(String dateShownFreeUserNotification3) {
        this.dateShownFreeUserNotification3 = dateShownFreeUserNotification3;
    }

    public boolean isAiHelperEnabled() {
        return aiHelperEnabled;
    }

    public void setAiHelperEnabled(boolean aiHelperEnabled) {
        this.aiHelperEnabled = aiHelperEnabled;
    }

    public AiProvider getAiHelperModel() {
        return aiHelperModel;
    }

    public void setAiHelperModel(AiProvider aiHelperModel) {
        this.aiHelperModel = aiHelperModel;
    }

    public Temperature getAiHelperTemperature() {
        return aiHelperTemperature;
    }

    public void setAiHelperTemperature(Temperature aiHelperTemperature) {
        this.aiHelperTemperature = aiHelperTemperature;
    }

    public EncryptedKeyConfig getOpenAiSettings() {
        return openAiSettings;
    }

    public void setOpenAiSettings(EncryptedKeyConfig openAiSettings) {
        this.openAiSettings = openAiSettings;
    }

    public ApiKeyConfig getAzureAiSettings() {
        return azureAiSettings;
    }

    public void setAzureAiSettings(ApiKeyConfig azureAiSettings) {
        this.azureAiSettings = azureAiSettings;
    }

    public Map getCurrentTestingActions() {
        return currentTestingActions;
    }

    public void setCurrentTestingActions(Map currentTestingActions) {
        this.getCurrentTestingActions().clear();
        this.getCurrentTestingActions().putAll(currentTestingActions);
    }

    /**
     * Adds a group only for experiments with no entry yet, so an existing choice survives restarts
     * once saved. When the first installed version parses and is at least the experiment's
     * introduced version, the default group is used; otherwise the group supplier decides.
     */
    public void initToolGroups() {
        for (Experiment toolbarGroup : Experiment.values()) {
            final String key = toolbarGroup.getPropertyString();
            if (!getCurrentTestingActions().containsKey(key)) {
                final LicenseDate installedVersion = getFirstInstalledAppVersionParsed();
                if (installedVersion != null && installedVersion.isAtLeast(toolbarGroup.getVersionIntroduced())) {
                    getCurrentTestingActions().put(key, toolbarGroup.getDefaultGroup());
                } else {
                    getCurrentTestingActions().put(key, (String) toolbarGroup.getGroupSupplier().get());
                }
            }
        }
    }

    /**
     * GlobalToolbar and FeatureTour always give their default group; other experiments return null
     * until initToolGroups or a loaded file has filled their entry.
     */
    public String getToolbarGroup(Experiment group) {
        if (Experiment.GlobalToolbar.equals(group) ||
                Experiment.FeatureTour.equals(group)) return group.getDefaultGroup();
        return (String) getCurrentTestingActions().get(group.getPropertyString());
    }

    public boolean isDoNotShowTeamSharingIntroTab() {
        return doNotShowTeamSharingIntroTab;
    }

    public void setDoNotShowTeamSharingIntroTab(boolean doNotShowTeamSharingIntroTab) {
        this.doNotShowTeamSharingIntroTab = doNotShowTeamSharingIntroTab;
    }

    public boolean isTeamSharingAvailable() {
        // Requires both the user setting and no disabling policy from PolicyReader.
        return isEnableTeamSharing() && !PolicyReader.isTeamSharingConfigurationDisabled();
    }

    public void setEnableTeamSharing(boolean enableTeamSharing) {
        this.enableTeamSharing = enableTeamSharing;
    }

    public boolean isFinishedOnboarding() {
        return hasFinishedOnboardingFlag();
    }

    public void setHasFinishedOnboarding(boolean hasFinishedOnboarding) {
        this.hasFinishedOnboarding = hasFinishedOnboarding;
    }

    public boolean isMyResourcesPaneExpanded() {
        return isMyResourcesPaneExpandedFlag();
    }

    public void setMyResourcesPaneExpanded(boolean myResourcesPaneExpanded) {
        this.myResourcesPaneExpanded = myResourcesPaneExpanded;
    }

    public boolean isAutoActivationStatusOnCollectionTab() {
        return isAutoActivationStatusOnCollectionTabFlag();
    }

    public void setAutoActivationStatusOnCollectionTab(boolean autoActivationStatusOnCollectionTab) {
        setAutoActivationStatusOnCollectionTab(autoActivationStatusOnCollectionTab, true);
    }

    /**
     * As with the SQL tab flag, an immediate save goes through the singleton rather than this
     * instance.
     */
    public void setAutoActivationStatusOnCollectionTab(boolean autoActivationStatusOnCollectionTab, boolean saveToDisk) {
        this.autoActivationStatusOnCollectionTab = autoActivationStatusOnCollectionTab;
        if (saveToDisk) {
            AppProperties.getInstance().saveProperties();
        }
    }

    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    public boolean megaShellLoadResourceFileFlag() {
        return megaShellLoadResourceFile;
    }

    public boolean isCheckForUpdatesCommercialFlag() {
        return checkForUpdatesCommercial;
    }

    public boolean hasImportedExternalConnectionsFlag() {
        return hasImportedExternalConnections;
    }

    public boolean isSendAnonymousTelemetryDataFlag() {
        return sendAnonymousTelemetryData;
    }

    public boolean isDisableBackgroundUpdaterFlag() {
        return disableBackgroundUpdater;
    }

    public boolean isShowTypeColorsTreeView() {
        return showTypeColorsTreeView;
    }

    public boolean isShowTypeColorsTableView() {
        return showTypeColorsTableView;
    }

    public Set<String> getTrialsForVersionsSet() {
        return trialsForVersions;
    }

    public String getTableViewAutoSizeMode() {
        return tableViewAutoSizeMode;
    }

    public boolean isQueryBuilderAutoCompletionFlag() {
        return queryBuilderAutoCompletion;
    }

    public ToolVersion getBundledToolsVersionV2() {
        return bundledToolsVersionV2;
    }

    public boolean isAutoActivationStatusOnSqlTabFlag() {
        return autoActivationStatusOnSqlTab;
    }

    public boolean isShowNonCommTermsFlag() {
        return showNonCommTerms;
    }

    public Boolean getAutoOpenVqb() {
        return autoOpenVqb;
    }

    public String getVersionFeaturesShown() {
        return versionFeaturesShown;
    }

    public boolean isToolbarShowLabelsFlag() {
        return toolbarShowLabels;
    }

    public boolean isSwitchShellVersionSh15() {
        return switchShellVersionSh15;
    }

    public boolean isShouldLimitIntelliShellResultTabs() {
        return shouldLimitIntelliShellResultTabs;
    }

    public boolean isEnableCollectionHistoryFlag() {
        return enableCollectionHistory;
    }

    public int getCollectionHistoryWasInUseValue() {
        return collectionHistoryWasInUse;
    }

    public boolean isEnablePurgeByDateFlag() {
        return enablePurgeCollectionHistoryByDateLimit;
    }

    public boolean isEnablePurgeBySizeFlag() {
        return enablePurgeCollectionHistoryBySizeLimit;
    }

    public boolean isEnableTeamSharing() {
        return enableTeamSharing;
    }

    public boolean hasFinishedOnboardingFlag() {
        return hasFinishedOnboarding;
    }

    public boolean isCaptureDocumentUpdateFlag() {
        return captureDocumentUpdate;
    }

    public boolean isCaptureDocumentDeletionFlag() {
        return captureDocumentDeletion;
    }

    public boolean isMyResourcesPaneExpandedFlag() {
        return myResourcesPaneExpanded;
    }

    public boolean isAutoActivationStatusOnCollectionTabFlag() {
        return autoActivationStatusOnCollectionTab;
    }

    public boolean isSwitchToolVersionTo1009() {
        return switchToolVersionTo1009;
    }

    public boolean isAutoRunDefaultCollectionQuery() {
        return autoRunDefaultCollectionQuery;
    }

    public boolean isCheckForUpdatesFlag() {
        return checkForUpdates;
    }

    public Path getFilePath() {
        return filePath;
    }

    public boolean isNeedsSave() {
        return needsSave;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public List getListeners() {
        return listeners;
    }

    public Map getToolExecutableSourceMap() {
        return toolExecutableSourceMap;
    }

    public Map getToolExecutablePathMap() {
        return toolExecutablePathMap;
    }

    public void setNeedsSave(boolean needsSave) {
        this.needsSave = needsSave;
    }

    /**
     * Records the running build as a version the user had full access to, so a later prompt for a
     * new trial only comes with a newer release (see getMaxKnownVersion). The first installed
     * version is kept by the launcher's install id.
     */
    public void setBuildInfo(BuildInfo buildInfo) {
        addTrialForVersion(buildInfo.getVersionDate());
    }

    /**
     * Returns copy(), which is a new non-persistent instance filled through a map rather than a
     * field-by-field clone from super.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
