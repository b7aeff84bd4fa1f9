/*
 * Maps each TaskType constant's ordinal to a small fixed case number from 1 to 13, for use by
 * switch statements over task types. Slots for constants that are not listed, or that are missing
 * at run time, stay 0.
 */
package app.eldanex.gui;

import app.task.ui.TaskType;

class TaskTypeSwitchMap {
    /**
     * Sized from the enum's constant count at class initialization, so any ordinal is a valid
     * index; 0 means no case.
     */
    static final int[] SWITCH_MAP_TASK_TYPE = new int[TaskType.values().length];

    static {
        // Each assignment has its own try: if a constant no longer exists, NoSuchFieldError is
        // swallowed and only that slot stays 0, while the other mappings still apply. For example,
        // the slot at TaskType.DCS.ordinal() holds 6.
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.EXPORT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.RESCHEMA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.MIGRATION_TO_SQL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.MIGRATION_FROM_SQL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.DATA_MASKING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.DCS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.JSON_IMPORT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.CSV_IMPORT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.SQL_IMPORT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.COLLECTION_IMPORT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.BSON_FOLDER_IMPORT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.BSON_ARCHIVE_IMPORT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TASK_TYPE[TaskType.INTELLISHELL_SCRIPT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
    }
}
