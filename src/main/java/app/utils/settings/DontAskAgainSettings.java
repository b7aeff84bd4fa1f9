/*
 * Keeps the user's remembered answers to confirmation dialogs as integers keyed by setting id,
 * held in memory and written through JsonFileStore to an application file. loadSettings or
 * resetSettings must run first to fix the file path; until then setSetting changes only memory.
 * Every read goes through getSetting, which uses -1 to mean "no answer". The short methods at the
 * end delegate to the synchronized core methods, so they share one map and one lock.
 */
package app.utils.settings;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import app.utils.JsonFileStore;
import app.utils.AppPaths;

/**
 * Tracks dialog actions
 */
public class DontAskAgainSettings {

    public static final String COPY_COLLECTIONS = "copy_collections";
    public static final String COPY_INDICES = "copy_indices";
    public static final String GRIDFS_ADD_ABS_PATH = "gridfs_add_abs_path";
    public static final String GRIDFS_REPLACE = "gridfs_replace";
    public static final String GRIDFS_CONFIRM_VIEW = "gridfs_confirm_view";
    public static final String CANCEL_WARNING = "cancel_warning";
    public static final String CANCEL_WARNING_INTELLISHELL = "cancel_warning_intellishell";
    public static final String CANCEL_WARNING_MAPREDUCE = "cancel_warning_mapreduce";
    public static final String SYSTEM_USERS_DIRECT = "system.users.direct";
    public static final String INTELLISHELL_DECRYPT_PRIVATE_KEY = "intellishell.decrypt_private_key";
    public static final String EXPLAIN_RUN_FULL = "explain_run_full";
    public static final String TASKS_UNSCHEDULE_MULTIPLE = "tasks_unschedule_multiple";
    public static final String TASKS_DELETE = "tasks_delete";
    public static final String MIGRATION_FROM_SQL_INSTRUCTIONS = "migration_from_sql_instructions";
    public static final String MIGRATION_FROM_SQL_1000_DOCUMENTS_LIMIT = "migration_from_sql_1000_documents_limit";
    public static final String MIGRATION_TO_SQL_INSTRUCTIONS = "migration_to_sql_instructions";
    public static final String MIGRATION_TO_SQL_1000_DOCUMENTS_LIMIT = "migration_to_sql_1000_documents_limit";
    public static final String RESCHEMA_INSTRUCTIONS = "reschema_instructions";
    public static final String RESCHEMA_1000_DOCUMENTS_LIMIT = "reschema_1000_documents_limit";
    public static final String RESCHEMA_UNWIND = "reschema_unwind";
    public static final String AGG_EXEC_ALL_STAGES = "agg_exec_all_stages";
    public static final String AGGREGATION_DELETE_STAGE = "aggregation_delete_stage";
    public static final String AGGREGATION_INSTRUCTIONS = "aggregation_instructions";
    public static final String MIGRATION_TO_SQL_DROP_TABLES = "migration_to_sql_drop_tables";
    public static final String CREATE_NEW_CONNECTION_FROM_CLIPBOARD = "create_new_connection_from_clipboard";
    public static final String DATA_MASKING_DOCUMENTS_LIMIT = "data_masking_documents_limit";
    public static final String DATA_MASKING_INSTRUCTIONS = "data_masking_instructions";
    public static final String DM_JOB_EXECUTION = "dm_job_execution";
    public static final String DM_JOB_SCHEDULING = "dm_job_scheduling";
    public static final String EXPORT_JOB_EXECUTION = "export_job_execution";
    public static final String EXPORT_JOB_SCHEDULING = "export_job_scheduling";
    public static final String INTELLISHELL_SCRIPT_JOB_EXECUTION = "intelliShell_script_job_execution";
    public static final String INTELLISHELL_SCRIPT_JOB_SCHEDULING = "intelliShell_script_job_scheduling";
    public static final String EXPORT_JOB_DOCUMENTS_LIMIT = "export_job_documents_limit";
    public static final String IMPORT_JOB_EXECUTION = "import_job_execution";
    public static final String IMPORT_JOB_SCHEDULING = "import_job_scheduling";
    public static final String IMPORT_JOB_DOCUMENTS_LIMIT = "import_job_documents_limit";
    public static final String MIGRATION_FROM_SQL_JOB_EXECUTION = "migration_from_sql_job_execution";
    public static final String MIGRATION_FROM_SQL_JOB_SCHEDULING = "migration_from_sql_job_scheduling";
    public static final String MIGRATION_TO_SQL_JOB_EXECUTION = "migration_to_sql_job_execution";
    public static final String MIGRATION_TO_SQL_JOB_SCHEDULING = "migration_to_sql_job_scheduling";
    public static final String RESCHEMA_JOB_EXECUTION = "reschema_job_execution";
    public static final String RESCHEMA_JOB_SCHEDULING = "reschema_job_scheduling";
    public static final String DCS_JOB_EXECUTION = "dcs_job_execution";
    /**
     * Uses the same key string as DCS_JOB_EXECUTION, so both constants read and write one stored
     * entry.
     */
    public static final String DCS_JOB_EXECUTION_SECOND = "dcs_job_execution";
    public static final String COMPARISON_TAB_MANY_COMPARISONS_AT_ONCE_WARNING = "ComparisonTab_many_comparisons_at_once_warning";
    public static final String DCS_JOB_SCHEDULING_MANY_UNITS = "dcs_job_scheduling_many_units";
    public static final String COLLECTION_VIEWER_CANCEL_BOTTOM_STATUS_BAR = "collection_viewer_cancel_bottom_status_bar";
    public static final String INTELLISHELL_RESTART_MONGO_SHELL = "intellishell_restart_mongo_shell";
    public static final String INTELLISHELL_SET_RAW_SHELL_OUTPUT_LIMIT = "intellishell_set_raw_shell_output_limit";
    public static final String INTELLISHELL_DISABLE_QUERY_ASSIST_FOR_MONGOSH = "intellishell_disable_query_assist_for_mongosh";
    public static final String INTELLISHELL_DISABLE_QUERY_ASSIST = "intellishell_disable_query_assist";
    public static final String INTELLISHELL_USE_LEGACY_SHELL = "intellishell_use_legacy_shell";
    public static final String FEATURE_TOUR_COLLECTION_TAB = "feature_tour_collection_tab";
    public static final String FEATURE_TOUR_SQL_TAB = "feature_tour_sql_tab";
    public static final String FEATURE_TOUR_INTELLISHELL_TAB = "feature_tour_intellishell_tab";
    public static final String FEATURE_TOUR_AGGREGATION_TAB = "feature_tour_aggregation_tab";
    public static final String DDR_RESTORE_DOCUMENTS = "ddr_restore_documents";
    public static final String OVERWRITE_LOCKED_QUERY = "overwrite_locked_query";
    public static final String SET_QUERY_READONLY = "set_query_readonly";

    /**
     * Saved values keyed by setting id.
     */
    private Map values = null;

    /**
     * Stays null until loadSettings or resetSettings assigns the application file; setSetting uses
     * this to decide whether to write to disk.
     */
    private Path settingsFile = null;

    /**
     * Default constructor.
     */
    DontAskAgainSettings() {
    }

    /**
     * @return current saved setting, or -1 if none
     */
    public synchronized int getSetting( String id ) {
        // Before any load or set there is no map, so every id reads as unanswered.
        if ( this.values == null ) {
            return -1;
        }
        Object o = this.values.get( id );
        // Only Integer entries count as answers; a missing id or a value of any other type yields
        // the -1 sentinel.
        if (o instanceof Integer) {
            return ( Integer ) o;
        }
        return -1;
    }

    /**
     * @return has current saved setting
     */
    public synchronized boolean hasSetting( String id ) {
        // -1 doubles as the "none" marker, so an answer saved as -1 reads as absent: after
        // setSetting("x", -1), hasSetting("x") is false.
        return this.getSetting( id ) != -1;
    }

    /**
     * Saves setting.
     */
    public synchronized void setSetting( String id, int value ) {
        if (this.values == null) {
            // Created lazily, so setSetting works even if loadSettings never ran or the store
            // produced no map.
            this.values = new HashMap();
        }
        this.values.put( id, value );

        // not persisted until the settings file is known
        if ( settingsFile == null ) {
            return;
        }

        // Writes the whole map each time, not just the changed entry.
        JsonFileStore.getInstance().save( this.settingsFile, this.values );
    }

    /**
     * Removes setting.
     */
    public synchronized void removeSetting( String id ) {
        // Nothing has been loaded or set, so there is nothing to remove and nothing is written.
        if (this.values == null) {
            return;
        }
        this.values.remove( id );

        // Writes the whole remaining map to settingsFile, with no null check on the path here.
        JsonFileStore.getInstance().save( this.settingsFile, this.values );
    }

    /**
     * Loads settings from the underlying file
     */
    @SuppressWarnings( "unchecked" )
    public synchronized void loadSettings() {
        // Fixes the file path, which later setSetting and removeSetting calls write to.
        this.settingsFile = AppPaths.getAppFile( "dont-ask-again.settings" );
        // Replaces the in-memory map with whatever the store returns; if that is null, reads fall
        // back to -1 and the next setSetting starts a new map.
        this.values = JsonFileStore.getInstance().load( this.settingsFile );
    }

    public synchronized void resetSettings() {
        // Sets the path here too, so resetting enables persistence even without a prior load.
        this.settingsFile = AppPaths.getAppFile( "dont-ask-again.settings" );
        this.values = new HashMap<>();

        // Clears every remembered answer, both in memory and in the file.
        JsonFileStore.getInstance().save( this.settingsFile, this.values );
    }

    /* The same answers under the names the dialogs and settings pages use. */

    public void onPropertiesLoaded() {
        // Like the other wrappers below, this one is not synchronized itself and relies on the
        // synchronized method it calls.
        loadSettings();
    }

    public void reset() {
        resetSettings();
    }

    public int getFlag( String id ) {
        return getSetting( id );
    }

    public void setFlag( String id, int flag ) {
        setSetting( id, flag );
    }

    public int getInt( String id ) {
        return getSetting( id );
    }

    public void setInt( String id, int value ) {
        setSetting( id, value );
    }

    public void put( String id, int value ) {
        setSetting( id, value );
    }

    public void remove( String id ) {
        removeSetting( id );
    }

    public int getChoice( String id ) {
        return getSetting( id );
    }

    public void setChoice( String id, int value ) {
        setSetting( id, value );
    }

    /** The saved answer, or a negative number when there is none. */
    public int indexOf( String id ) {
        return getSetting( id );
    }

    public boolean getBoolean( String id ) {
        // True for any saved answer except -1, including 0, so this tells whether an answer
        // exists, not what it is.
        return hasSetting( id );
    }
}
