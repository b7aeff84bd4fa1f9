package app.utils;

/**
 * The product features under the short name Feature: each constant is the AppFeature of the same
 * name, so Feature.X goes wherever an AppFeature does (AppInfo.hasFeature, FeatureAccess ...).
 */
public class Feature {

    public static final AppFeature SCHEMA_EXPLORER = AppFeature.SCHEMA_EXPLORER;
    public static final AppFeature RESCHEMA = AppFeature.RESCHEMA;
    public static final AppFeature COMPARE_AND_SYNC = AppFeature.COMPARE_AND_SYNC;
    public static final AppFeature KERBEROS_AND_LDAP_AUTH = AppFeature.KERBEROS_AND_LDAP_AUTH;
    public static final AppFeature ENTERPRISE_URI = AppFeature.ENTERPRISE_URI;
    public static final AppFeature DATA_MASKING = AppFeature.DATA_MASKING;
    public static final AppFeature SQL_QUERY = AppFeature.SQL_QUERY;
    public static final AppFeature SQL_EXPORT = AppFeature.SQL_EXPORT;
    public static final AppFeature SQL_IMPORT = AppFeature.SQL_IMPORT;
    public static final AppFeature SQL_MIGRATION = AppFeature.SQL_MIGRATION;
    public static final AppFeature INTELLISHELL_SCRIPT_TASK = AppFeature.INTELLISHELL_SCRIPT_TASK;
    public static final AppFeature QUERY_CODE_GENERATION_CSHARP = AppFeature.QUERY_CODE_GENERATION_CSHARP;
    public static final AppFeature QUERY_CODE_GENERATION_JAVA = AppFeature.QUERY_CODE_GENERATION_JAVA;
    public static final AppFeature QUERY_CODE_GENERATION_JAVA_V3 = AppFeature.QUERY_CODE_GENERATION_JAVA_V3;
    public static final AppFeature QUERY_CODE_GENERATION_JAVA_V4 = AppFeature.QUERY_CODE_GENERATION_JAVA_V4;
    public static final AppFeature QUERY_CODE_GENERATION_JAVASCRIPT = AppFeature.QUERY_CODE_GENERATION_JAVASCRIPT;
    public static final AppFeature QUERY_CODE_GENERATION_MONGOSHELL = AppFeature.QUERY_CODE_GENERATION_MONGOSHELL;
    public static final AppFeature QUERY_CODE_GENERATION_PYTHON2 = AppFeature.QUERY_CODE_GENERATION_PYTHON2;
    public static final AppFeature QUERY_CODE_GENERATION_PHP = AppFeature.QUERY_CODE_GENERATION_PHP;
    public static final AppFeature QUERY_CODE_GENERATION_RUBY = AppFeature.QUERY_CODE_GENERATION_RUBY;
    public static final AppFeature MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS = AppFeature.MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS;
    public static final AppFeature ORACLE_DB = AppFeature.ORACLE_DB;
    public static final AppFeature SYBASE_DB = AppFeature.SYBASE_DB;
    public static final AppFeature DB2 = AppFeature.DB2;
    public static final AppFeature TASK_SCHEDULING = AppFeature.TASK_SCHEDULING;
    public static final AppFeature PYLO = AppFeature.PYLO;
    public static final AppFeature AWS_IAM = AppFeature.AWS_IAM;
    public static final AppFeature ITEM_ANNOTATIONS = AppFeature.ITEM_ANNOTATIONS;
    public static final AppFeature ITEM_ALIAS = AppFeature.ITEM_ALIAS;
    public static final AppFeature QUERY_PROFILER = AppFeature.QUERY_PROFILER;
    public static final AppFeature COLLECTION_TAB = AppFeature.COLLECTION_TAB;
    public static final AppFeature IN_PLACE_EDITING = AppFeature.IN_PLACE_EDITING;
    public static final AppFeature EDIT_VALUE_TYPE = AppFeature.EDIT_VALUE_TYPE;
    public static final AppFeature REMOVE_FIELD = AppFeature.REMOVE_FIELD;
    public static final AppFeature RENAME_FIELD = AppFeature.RENAME_FIELD;
    public static final AppFeature ADD_FIELD = AppFeature.ADD_FIELD;
    public static final AppFeature FOLLOW_REFERENCE = AppFeature.FOLLOW_REFERENCE;
    public static final AppFeature TOGGLE_EMBEDDED_FIELDS = AppFeature.TOGGLE_EMBEDDED_FIELDS;
    public static final AppFeature TREE_VIEW_SEARCH = AppFeature.TREE_VIEW_SEARCH;
    public static final AppFeature TABLE_VIEW_SEARCH = AppFeature.TABLE_VIEW_SEARCH;
    public static final AppFeature SAVED_QUERIES_AND_HISTORY = AppFeature.SAVED_QUERIES_AND_HISTORY;
    public static final AppFeature COPY_DOCUMENT_AS_CSV = AppFeature.COPY_DOCUMENT_AS_CSV;
    public static final AppFeature COPY_DOCUMENT_FOR_EXCEL = AppFeature.COPY_DOCUMENT_FOR_EXCEL;
    public static final AppFeature QUERY_CODE_GENERATION = AppFeature.QUERY_CODE_GENERATION;
    public static final AppFeature VISUAL_EXPLAIN = AppFeature.VISUAL_EXPLAIN;
    public static final AppFeature INTELLISHELL = AppFeature.INTELLISHELL;
    public static final AppFeature VISUAL_QUERY_BUILDER = AppFeature.VISUAL_QUERY_BUILDER;
    public static final AppFeature AI_HELPER = AppFeature.AI_HELPER;
    public static final AppFeature AGGREGATION_EDITOR = AppFeature.AGGREGATION_EDITOR;
    public static final AppFeature MAP_REDUCE = AppFeature.MAP_REDUCE;
    public static final AppFeature GRIDFS_TAB = AppFeature.GRIDFS_TAB;
    public static final AppFeature TASKS = AppFeature.TASKS;
    public static final AppFeature USERS_TAB = AppFeature.USERS_TAB;
    public static final AppFeature ROLES_TAB = AppFeature.ROLES_TAB;
    public static final AppFeature VALUE_SEARCH = AppFeature.VALUE_SEARCH;
    public static final AppFeature SERVER_STATUS_CHARTS = AppFeature.SERVER_STATUS_CHARTS;
    public static final AppFeature CURRENT_OPERATIONS = AppFeature.CURRENT_OPERATIONS;
    public static final AppFeature ADD_EDIT_VALIDATORS = AppFeature.ADD_EDIT_VALIDATORS;
    public static final AppFeature COPY_CONNECTION_TREE_ITEMS = AppFeature.COPY_CONNECTION_TREE_ITEMS;
    public static final AppFeature COPY_INDEX = AppFeature.COPY_INDEX;
    public static final AppFeature GRIDFS_BUCKET_MANAGEMENT = AppFeature.GRIDFS_BUCKET_MANAGEMENT;
    public static final AppFeature COLLECTION_STATISTICS = AppFeature.COLLECTION_STATISTICS;
    public static final AppFeature DATABASE_STATISTICS = AppFeature.DATABASE_STATISTICS;
    public static final AppFeature IMPORT_FROM_JSON = AppFeature.IMPORT_FROM_JSON;
    public static final AppFeature IMPORT_FROM_CSV = AppFeature.IMPORT_FROM_CSV;
    public static final AppFeature IMPORT_FROM_MONGODUMP_FOLDER = AppFeature.IMPORT_FROM_MONGODUMP_FOLDER;
    public static final AppFeature IMPORT_FROM_MONGODUMP_ARCHIVE = AppFeature.IMPORT_FROM_MONGODUMP_ARCHIVE;
    public static final AppFeature IMPORT_FROM_ANOTHER_COLLECTION = AppFeature.IMPORT_FROM_ANOTHER_COLLECTION;
    public static final AppFeature EXPORT_CONNECTION_TREE_ITEM = AppFeature.EXPORT_CONNECTION_TREE_ITEM;
    public static final AppFeature EXPORT_ENTIRE_COLLECTION = AppFeature.EXPORT_ENTIRE_COLLECTION;
    public static final AppFeature EXPORT_CURRENT_CURSOR = AppFeature.EXPORT_CURRENT_CURSOR;
    public static final AppFeature EXPORT_SELECTED_DOCUMENTS = AppFeature.EXPORT_SELECTED_DOCUMENTS;
    public static final AppFeature EXPORT_FIND_QUERY = AppFeature.EXPORT_FIND_QUERY;
    public static final AppFeature EXPORT_AGGREGATION_QUERY = AppFeature.EXPORT_AGGREGATION_QUERY;
    public static final AppFeature EXPORT_TO_JSON = AppFeature.EXPORT_TO_JSON;
    public static final AppFeature EXPORT_TO_CSV = AppFeature.EXPORT_TO_CSV;
    public static final AppFeature EXPORT_TO_EXCEL = AppFeature.EXPORT_TO_EXCEL;
    public static final AppFeature EXPORT_WITH_MONGODUMP = AppFeature.EXPORT_WITH_MONGODUMP;
    public static final AppFeature EXPORT_TO_ANOTHER_COLLECTION = AppFeature.EXPORT_TO_ANOTHER_COLLECTION;
    public static final AppFeature CONNECTION_COLORING = AppFeature.CONNECTION_COLORING;
    public static final AppFeature TAB_COLORING = AppFeature.TAB_COLORING;
    public static final AppFeature READ_ONLY_LOCK = AppFeature.READ_ONLY_LOCK;
    public static final AppFeature SESSION_RESTORE = AppFeature.SESSION_RESTORE;
    public static final AppFeature TEAM_SHARING = AppFeature.TEAM_SHARING;
    public static final AppFeature SSH_CREDENTIAL_MANAGEMENT = AppFeature.SSH_CREDENTIAL_MANAGEMENT;
    public static final AppFeature OIDC = AppFeature.OIDC;
    public static final AppFeature INCREMENTAL_EXECUTION = AppFeature.INCREMENTAL_EXECUTION;

    protected Feature() {
    }

    /** All features, in declaration order. */
    public static AppFeature[] values() {
        return AppFeature.values();
    }

    public static AppFeature valueOf(String name) {
        return AppFeature.valueOf(name);
    }
}
