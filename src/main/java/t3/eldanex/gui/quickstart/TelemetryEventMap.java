/*
 * Links telemetry and progress events to achievement types and lists four ordered groups of those
 * types. eventToCategory has Object keys because it mixes TelemetryEvent and ProgressEvent
 * constants. Several events share one type: six connection-related events all count as
 * MAKE_CONNECTION, and three aggregation runs count as AGG_EXEC. Each set is built as a
 * LinkedHashSet, so iterating follows the listed order. coreActions holds nine types, and the
 * other three sets each hold the same fifteen in the same order.
 */
package t3.eldanex.gui.quickstart;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.telemetry.TelemetryEvent;
import t3.utils.events.ProgressEvent;

public class TelemetryEventMap {

    /**
     * Twenty-four entries. Map.ofEntries builds an unmodifiable map and rejects duplicate or null
     * keys while the class loads, so adding an event twice fails at startup. Looking up an event
     * with no entry returns null. Every type used as a value here also appears in extendedActions,
     * trackedActions and reportedActions.
     */
    public static final Map<Object, AchievementType> eventToCategory = Map.ofEntries(Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, AchievementType.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, AchievementType.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, AchievementType.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, AchievementType.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.CONNECTED_VERSION, AchievementType.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, AchievementType.MAKE_CONNECTION),
            Map.entry(TelemetryEvent.EXECUTED_VQB, AchievementType.VQB_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, AchievementType.AGG_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, AchievementType.AGG_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, AchievementType.AGG_EXEC),
            Map.entry(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, AchievementType.AI_HELPER),
            Map.entry(TelemetryEvent.AI_HELPER_ASK_QUESTION, AchievementType.AI_HELPER),
            Map.entry(TelemetryEvent.AI_HELPER_OPENED, AchievementType.AI_HELPER),
            Map.entry(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, AchievementType.SQL_EXEC),
            Map.entry(ProgressEvent.QUERY_CODE_GENERATED, AchievementType.QUERY_CODE_EXEC),
            Map.entry(TelemetryEvent.EXECUTED_EXPORT, AchievementType.EXPORT_DATA),
            Map.entry(TelemetryEvent.EXPLAIN_EXECUTED, AchievementType.QUERY_EXPLAIN),
            Map.entry(ProgressEvent.BULK_UPDATE, AchievementType.BULK_UPDATE),
            Map.entry(ProgressEvent.SEARCH_IN_EXECUTED, AchievementType.SEARCH_IN),
            Map.entry(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, AchievementType.COPY_ITEM),
            Map.entry(TelemetryEvent.BOOKMARK_ADDED, AchievementType.SAVE_QUERY),
            Map.entry(TelemetryEvent.INLINE_EDIT_STARTED, AchievementType.INLINE_DOC_EDIT),
            Map.entry(TelemetryEvent.COLOR_CODE_CONNECTION, AchievementType.COLOR_CONNECTION),
            Map.entry(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, AchievementType.SCHEMA_EXPLORER));

    /**
     * The first nine types of the larger sets, in the same order. Six mapped types, from
     * SAVE_QUERY to SCHEMA_EXPLORER, are absent here, so events such as BOOKMARK_ADDED resolve to
     * a type outside this set.
     */
    public static final Set<AchievementType> coreActions = Stream.of(AchievementType.MAKE_CONNECTION,
            AchievementType.VQB_EXEC,
            AchievementType.AGG_EXEC,
            AchievementType.AI_HELPER,
            AchievementType.SQL_EXEC,
            AchievementType.QUERY_CODE_EXEC,
            AchievementType.COPY_ITEM,
            AchievementType.SEARCH_IN,
            AchievementType.EXPORT_DATA)
            .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Adds SAVE_QUERY, QUERY_EXPLAIN, BULK_UPDATE, INLINE_DOC_EDIT, COLOR_CONNECTION and
     * SCHEMA_EXPLORER to the nine core types, giving fifteen. That is exactly the set of values in
     * eventToCategory.
     */
    public static final Set<AchievementType> extendedActions = Stream.of(AchievementType.MAKE_CONNECTION,
            AchievementType.VQB_EXEC,
            AchievementType.AGG_EXEC,
            AchievementType.AI_HELPER,
            AchievementType.SQL_EXEC,
            AchievementType.QUERY_CODE_EXEC,
            AchievementType.COPY_ITEM,
            AchievementType.SEARCH_IN,
            AchievementType.EXPORT_DATA,
            AchievementType.SAVE_QUERY,
            AchievementType.QUERY_EXPLAIN,
            AchievementType.BULK_UPDATE,
            AchievementType.INLINE_DOC_EDIT,
            AchievementType.COLOR_CONNECTION,
            AchievementType.SCHEMA_EXPLORER)
            .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Same fifteen types in the same order as extendedActions, but a separate set instance, so a
     * change to one set does not reach the other.
     */
    public static final Set<AchievementType> trackedActions = Stream.of(AchievementType.MAKE_CONNECTION,
            AchievementType.VQB_EXEC,
            AchievementType.AGG_EXEC,
            AchievementType.AI_HELPER,
            AchievementType.SQL_EXEC,
            AchievementType.QUERY_CODE_EXEC,
            AchievementType.COPY_ITEM,
            AchievementType.SEARCH_IN,
            AchievementType.EXPORT_DATA,
            AchievementType.SAVE_QUERY,
            AchievementType.QUERY_EXPLAIN,
            AchievementType.BULK_UPDATE,
            AchievementType.INLINE_DOC_EDIT,
            AchievementType.COLOR_CONNECTION,
            AchievementType.SCHEMA_EXPLORER)
            .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Again the same fifteen types and order as extendedActions, held in its own set instance.
     */
    public static final Set<AchievementType> reportedActions = Stream.of(AchievementType.MAKE_CONNECTION,
            AchievementType.VQB_EXEC,
            AchievementType.AGG_EXEC,
            AchievementType.AI_HELPER,
            AchievementType.SQL_EXEC,
            AchievementType.QUERY_CODE_EXEC,
            AchievementType.COPY_ITEM,
            AchievementType.SEARCH_IN,
            AchievementType.EXPORT_DATA,
            AchievementType.SAVE_QUERY,
            AchievementType.QUERY_EXPLAIN,
            AchievementType.BULK_UPDATE,
            AchievementType.INLINE_DOC_EDIT,
            AchievementType.COLOR_CONNECTION,
            AchievementType.SCHEMA_EXPLORER)
            .collect(Collectors.toCollection(LinkedHashSet::new));
}
