/*
 * Enumerates the product editions, each with a display name and an immutable feature set, and
 * ranks them with a shared comparator. CORE and PRO reuse PROFESSIONAL's features and ENTERPRISE
 * adds extra features to them, so PROFESSIONAL must be declared before those three, because enum
 * constants are constructed in declaration order. The static helpers use the comparator to pick
 * the maximum, the minimum or a descending list of editions. Each edition also maps to a fixed
 * numeric software id and a short toString name that differs from its display name.
 */
package app.utils;

import static app.utils.AppFeature.*;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressWarnings({"rawtypes", "unchecked"})
public enum Edition {
    // PROFESSIONAL holds the full feature list that CORE, PRO and ENTERPRISE build on.
    PROFESSIONAL(
            "Professional",
            EnumSet.of(
                    MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS,
                    INTELLISHELL,
                    IMPORT_FROM_MONGODUMP_FOLDER,
                    IMPORT_FROM_MONGODUMP_ARCHIVE,
                    EXPORT_CONNECTION_TREE_ITEM,
                    EXPORT_ENTIRE_COLLECTION,
                    EXPORT_FIND_QUERY,
                    EXPORT_WITH_MONGODUMP,
                    COLLECTION_STATISTICS,
                    DATABASE_STATISTICS,
                    QUERY_CODE_GENERATION_MONGOSHELL,
                    TASK_SCHEDULING,
                    SESSION_RESTORE,
                    CONNECTION_COLORING,
                    TAB_COLORING,
                    READ_ONLY_LOCK,
                    COLLECTION_TAB,
                    IN_PLACE_EDITING,
                    EDIT_VALUE_TYPE,
                    REMOVE_FIELD,
                    RENAME_FIELD,
                    ADD_FIELD,
                    FOLLOW_REFERENCE,
                    TOGGLE_EMBEDDED_FIELDS,
                    TREE_VIEW_SEARCH,
                    TABLE_VIEW_SEARCH,
                    SAVED_QUERIES_AND_HISTORY,
                    COPY_DOCUMENT_AS_CSV,
                    COPY_DOCUMENT_FOR_EXCEL,
                    QUERY_CODE_GENERATION,
                    VISUAL_EXPLAIN,
                    VISUAL_QUERY_BUILDER,
                    AI_HELPER,
                    AGGREGATION_EDITOR,
                    MAP_REDUCE,
                    GRIDFS_TAB,
                    TASKS,
                    USERS_TAB,
                    ROLES_TAB,
                    VALUE_SEARCH,
                    SERVER_STATUS_CHARTS,
                    CURRENT_OPERATIONS,
                    ADD_EDIT_VALIDATORS,
                    COPY_CONNECTION_TREE_ITEMS,
                    COPY_INDEX,
                    GRIDFS_BUCKET_MANAGEMENT,
                    IMPORT_FROM_JSON,
                    IMPORT_FROM_CSV,
                    IMPORT_FROM_ANOTHER_COLLECTION,
                    EXPORT_CURRENT_CURSOR,
                    EXPORT_SELECTED_DOCUMENTS,
                    EXPORT_AGGREGATION_QUERY,
                    EXPORT_TO_JSON,
                    EXPORT_TO_CSV,
                    EXPORT_TO_EXCEL,
                    EXPORT_TO_ANOTHER_COLLECTION,
                    ITEM_ANNOTATIONS,
                    ITEM_ALIAS,
                    INTELLISHELL_SCRIPT_TASK,
                    TEAM_SHARING,
                    SSH_CREDENTIAL_MANAGEMENT,
                    COMPARE_AND_SYNC,
                    SCHEMA_EXPLORER,
                    SQL_QUERY,
                    SQL_EXPORT,
                    SQL_IMPORT,
                    QUERY_CODE_GENERATION_CSHARP,
                    QUERY_CODE_GENERATION_JAVA,
                    QUERY_CODE_GENERATION_JAVA_V3,
                    QUERY_CODE_GENERATION_JAVA_V4,
                    QUERY_CODE_GENERATION_JAVASCRIPT,
                    QUERY_CODE_GENERATION_PYTHON2,
                    QUERY_CODE_GENERATION_RUBY,
                    QUERY_CODE_GENERATION_PHP,
                    QUERY_PROFILER
            )
    ),
    ROBO(
            "Community Edition",
            EnumSet.of(
                    MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS,
                    INTELLISHELL,
                    IMPORT_FROM_MONGODUMP_FOLDER,
                    IMPORT_FROM_MONGODUMP_ARCHIVE,
                    EXPORT_CONNECTION_TREE_ITEM,
                    EXPORT_ENTIRE_COLLECTION,
                    EXPORT_FIND_QUERY,
                    EXPORT_WITH_MONGODUMP,
                    COLLECTION_STATISTICS,
                    DATABASE_STATISTICS,
                    SAVED_QUERIES_AND_HISTORY
            )
    ),
    FREE(
            "Free",
            EnumSet.of(
                    MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS,
                    INTELLISHELL,
                    IMPORT_FROM_MONGODUMP_FOLDER,
                    IMPORT_FROM_MONGODUMP_ARCHIVE,
                    EXPORT_CONNECTION_TREE_ITEM,
                    EXPORT_ENTIRE_COLLECTION,
                    EXPORT_FIND_QUERY,
                    EXPORT_WITH_MONGODUMP,
                    COLLECTION_STATISTICS,
                    DATABASE_STATISTICS
            )
    ),
    CORE("Professional (formerly Basic)", PROFESSIONAL.getFeatures()),
    PRO("Professional (formerly Pro)", PROFESSIONAL.getFeatures()),
    ENTERPRISE(
            "Ultimate",
            Sets.union(
                    PROFESSIONAL.getFeatures(),
                    EnumSet.of(
                            KERBEROS_AND_LDAP_AUTH,
                            ENTERPRISE_URI,
                            ORACLE_DB,
                            SYBASE_DB,
                            DB2,
                            SQL_MIGRATION,
                            RESCHEMA,
                            DATA_MASKING,
                            PYLO,
                            AWS_IAM,
                            OIDC
                    )
            )
    )
    ;

    // Built from this fixed list of all six editions; the max, min and reversed sorting in the
    // helpers below all go through it.
    public static final Comparator ORDERING_BY_VALUE = Predicates2.indexComparator(
            Lists.newArrayList(
                    ROBO, FREE, CORE, PRO, PROFESSIONAL, ENTERPRISE
            )
    );

    public static Optional getMostValuableOf(Collection editions) {
        // An empty collection gives Optional.empty().
        return editions.stream().max(ORDERING_BY_VALUE);
    }

    public static Optional<Edition> getLeastValuableOf(Collection<?> editions) {
        // Same comparator with min; an empty collection gives Optional.empty().
        return editions.stream().min(ORDERING_BY_VALUE);
    }

    public static List valuesOrderedFromMostToLeastValuable() {
        // Passes every constant, so the result holds all six editions.
        return valuesOrderedFromMostToLeastValuable(EnumSet.allOf(Edition.class));
    }

    public static List valuesOrderedFromMostToLeastValuable(Collection editions) {
        // distinct removes duplicates, so each edition appears once, and sorting with the reversed
        // comparator puts the edition that max would pick first.
        return (List)
                editions.stream()
                        .distinct()
                        .sorted(ORDERING_BY_VALUE.reversed())
                        .collect(Collectors.toList());
    }

    private final String displayString;
    private final Set features;

    private Edition(String displayString, Set features) {
        this.displayString = displayString;
        // ImmutableSet.copyOf takes a fixed snapshot, which also turns ENTERPRISE's Sets.union
        // view into a plain set, and getFeatures can hand it out without callers changing it.
        this.features = ImmutableSet.copyOf(features);
    }

    // A fixed id per edition that follows neither declaration order nor value rank; the default
    // branch throws only for a constant that has no case here.
    public int getSoftwareId() {
        int id;
        switch (this) {
            case ROBO:
                id = 6;
                break;
            case FREE:
                id = 9;
                break;
            case CORE:
                id = 2;
                break;
            case PROFESSIONAL:
                id = 8;
                break;
            case PRO:
                id = 7;
                break;
            case ENTERPRISE:
                id = 5;
                break;
            default:
                throw new IllegalArgumentException("Unhandled switch statement.");
        }
        return id;
    }

    public String getFullAppName() {
        // Gives the same result as getFullAppDisplayString: the app name, a space and the display
        // name, e.g. the name followed by Community Edition for ROBO.
        return AppInfo.getName() + " " + displayString();
    }

    public String displayString() {
        return displayString;
    }

    /** The free editions have a reduced feature set. */
    public boolean isLimitedEdition() {
        // Only FREE and ROBO count as limited; CORE and PRO share PROFESSIONAL's features and are
        // not limited.
        return this == FREE || this == ROBO;
    }

    public String getFullAppDisplayString() {
        return AppInfo.getName() + " " + displayString();
    }

    @Override
    public String toString() {
        // Short names that differ from displayString, e.g. CORE prints Core, while its display
        // string is Professional (formerly Basic).
        String result;
        switch (this) {
            case ROBO:
                result = "Robo";
                break;
            case FREE:
                result = "Free";
                break;
            case CORE:
                result = "Core";
                break;
            case PROFESSIONAL:
                result = "Professional";
                break;
            case PRO:
                result = "Pro";
                break;
            case ENTERPRISE:
                result = "Enterprise";
                break;
            default:
                result = super.toString();
                break;
        }
        return result;
    }

    public boolean hasFeature(AppFeature feature) {
        // Membership in the set fixed at construction, e.g. ROBO has SAVED_QUERIES_AND_HISTORY but
        // FREE does not.
        return features.contains(feature);
    }

    public Set getFeatures() {
        // Returns the immutable set itself; CORE, PRO and ENTERPRISE were built from
        // PROFESSIONAL's result of this call.
        return features;
    }
}
