package t3.eldanex.gui.quickstart;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.telemetry.TelemetryEvent;
import t3.utils.usage.UsageEvent;

/**
 * Static lookup tables linking telemetry and usage events to the app window they count towards,
 * plus the ordered sets of actions grouped by tier.
 */
public class TelemetryEventMap {

    /**
     * Map.ofEntries builds an immutable map that throws on a duplicate key, so each event may
     * appear only once, although several events may share a window. Keys are Object because the
     * map mixes TelemetryEvent and UsageEvent constants.
     */
    public static final Map<Object, AppWindow> eventToCategory = Map.ofEntries(Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, AppWindow.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, AppWindow.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, AppWindow.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, AppWindow.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.CONNECTED_VERSION, AppWindow.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, AppWindow.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.EXECUTED_VQB, AppWindow.VQB_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, AppWindow.AGG_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, AppWindow.AGG_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, AppWindow.AGG_EXEC),
            Map.entry(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, AppWindow.AI_HELPER),
            Map.entry(TelemetryEvent.AI_HELPER_ASK_QUESTION, AppWindow.AI_HELPER),
            Map.entry(TelemetryEvent.AI_HELPER_OPENED, AppWindow.AI_HELPER),
            Map.entry(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, AppWindow.SQL_EXEC),
            Map.entry(UsageEvent.QUERY_CODE_GENERATED, AppWindow.QUERY_CODE_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_EXPORT, AppWindow.EXPORT_DATA),
            Map.entry(TelemetryEvent.EXPLAIN_EXECUTED, AppWindow.QUERY_EXPLAIN),
            Map.entry(UsageEvent.BULK_UPDATE, AppWindow.BULK_UPDATE),
            Map.entry(UsageEvent.SEARCH_IN_EXECUTED, AppWindow.SEARCH_IN),
            Map.entry(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, AppWindow.COPY_ITEM),
            Map.entry(TelemetryEvent.BOOKMARK_ADDED, AppWindow.SAVE_QUERY),
            Map.entry(TelemetryEvent.INLINE_EDIT_STARTED, AppWindow.INLINE_DOC_EDIT),
            Map.entry(TelemetryEvent.COLOR_CODE_CONNECTION, AppWindow.COLOR_CONNECTION),
            Map.entry(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, AppWindow.SCHEMA_EXPLORER));

    /**
     * The core tier is the first nine actions. The LinkedHashSet keeps the listed order for
     * anything that iterates over it.
     */
    public static final Set<AppWindow> coreActions = Stream.of(AppWindow.MAKE_CONNECTION,
            AppWindow.VQB_EXEC,
            AppWindow.AGG_EXEC,
            AppWindow.AI_HELPER,
            AppWindow.SQL_EXEC,
            AppWindow.QUERY_CODE_EXEC,
            AppWindow.COPY_ITEM,
            AppWindow.SEARCH_IN,
            AppWindow.EXPORT_DATA)
            .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Core actions plus six more, in the same leading order. These sets are mutable, so any caller
     * that changes one changes it for every other user.
     */
    public static final Set<AppWindow> extendedActions = Stream.of(AppWindow.MAKE_CONNECTION,
            AppWindow.VQB_EXEC,
            AppWindow.AGG_EXEC,
            AppWindow.AI_HELPER,
            AppWindow.SQL_EXEC,
            AppWindow.QUERY_CODE_EXEC,
            AppWindow.COPY_ITEM,
            AppWindow.SEARCH_IN,
            AppWindow.EXPORT_DATA,
            AppWindow.SAVE_QUERY,
            AppWindow.QUERY_EXPLAIN,
            AppWindow.BULK_UPDATE,
            AppWindow.INLINE_DOC_EDIT,
            AppWindow.COLOR_CONNECTION,
            AppWindow.SCHEMA_EXPLORER)
            .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Holds the same members, in the same order, as extendedActions; editing one set does not
     * update the others.
     */
    public static final Set<AppWindow> trackedActions = Stream.of(AppWindow.MAKE_CONNECTION,
            AppWindow.VQB_EXEC,
            AppWindow.AGG_EXEC,
            AppWindow.AI_HELPER,
            AppWindow.SQL_EXEC,
            AppWindow.QUERY_CODE_EXEC,
            AppWindow.COPY_ITEM,
            AppWindow.SEARCH_IN,
            AppWindow.EXPORT_DATA,
            AppWindow.SAVE_QUERY,
            AppWindow.QUERY_EXPLAIN,
            AppWindow.BULK_UPDATE,
            AppWindow.INLINE_DOC_EDIT,
            AppWindow.COLOR_CONNECTION,
            AppWindow.SCHEMA_EXPLORER)
            .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Another copy of the extended list; keep it in step with the other sets if the ones it is
     * meant to match change.
     */
    public static final Set<AppWindow> reportedActions = Stream.of(AppWindow.MAKE_CONNECTION,
            AppWindow.VQB_EXEC,
            AppWindow.AGG_EXEC,
            AppWindow.AI_HELPER,
            AppWindow.SQL_EXEC,
            AppWindow.QUERY_CODE_EXEC,
            AppWindow.COPY_ITEM,
            AppWindow.SEARCH_IN,
            AppWindow.EXPORT_DATA,
            AppWindow.SAVE_QUERY,
            AppWindow.QUERY_EXPLAIN,
            AppWindow.BULK_UPDATE,
            AppWindow.INLINE_DOC_EDIT,
            AppWindow.COLOR_CONNECTION,
            AppWindow.SCHEMA_EXPLORER)
            .collect(Collectors.toCollection(LinkedHashSet::new));
}
