/*
 * Shows OK/Cancel confirmation dialogs before task units are run or scheduled. Each public method
 * turns the JobMode into a string key, builds a title with buildTitle and a message with
 * buildMessage, then passes all three to MessageDialogs.confirmOkCancelOnce and returns its
 * answer. Data masking works differently: it gets its message and icon from DataMaskingUtils and
 * reads a button index from showRememberedMessage. The class holds no state, so calls can come in
 * any order.
 */
package app.task.ui;

import com.google.common.base.Strings;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

import app.task2.DataMaskingUtils;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Collection of pre-defined dialogs for different task types
 */
public class ConfirmDialogs {
    /**
     * The private constructor stops instances from being made, because every member is static.
     */
    private ConfirmDialogs() {}

    /**
     * Prefixes "Confirm " and adds "scheduling of " only for JOB_SCHEDULING. For example,
     * ("Export", JOB_EXECUTION) gives "Confirm Export" and ("Export", JOB_SCHEDULING) gives
     * "Confirm scheduling of Export".
     */
    private static String buildTitle(String taskType, JobMode mode) {
        StringBuilder b = new StringBuilder();
        b.append("Confirm ");
        if (mode == JobMode.JOB_SCHEDULING) {
            b.append("scheduling of ");
        }
        b.append(taskType);
        return b.toString();
    }

    /**
     * Joins "In total, ", the text TextUtils2.formatCount builds from the count and unit name, and
     * " will be run". Scheduling mode adds " when this task is executed". Then come a period, two
     * platform line separators and the closing question, so the question always sits one blank
     * line below the count sentence.
     */
    private static String buildMessage(String unitName, int unitCount, JobMode mode) {
        StringBuilder b = new StringBuilder();
        b
                .append("In total, ")
                .append(TextUtils2.formatCount(unitCount, unitName))
                .append(" will be run");
        if (mode == JobMode.JOB_SCHEDULING) {
            b.append(" when this task is executed");
        }
        b
                .append(".")
                .append(Strings.repeat(System.lineSeparator(), 2))
                .append("Would you like to continue?");
        return b.toString();
    }

    /**
     * Each mode passes its own key to MessageDialogs.confirmOkCancelOnce. Any other mode throws
     * IllegalStateException, and a null mode throws NullPointerException at the switch.
     */
    public static boolean confirmExport(Shell shell, int numExports, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "export_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "export_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(shell, buildTitle("Export", mode), buildMessage("export unit", numExports, mode), key);
    }

    /**
     * Follows the confirmExport pattern. An unlisted mode throws IllegalStateException and a null
     * mode throws NullPointerException at the switch. The count is labelled as script units.
     */
    public static boolean confirmIntelliShellScript(Shell shell, int numImports, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "intelliShell_script_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "intelliShell_script_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(
                shell,
                buildTitle("IntelliShell Script", mode), buildMessage("intelliShell script unit", numImports, mode), key);
    }

    /**
     * Labels the count as "export unit", the same wording confirmExport uses, but passes keys that
     * differ from the confirmMigrationFrom keys even though both have the title "Migration".
     */
    public static boolean confirmMigrationTo(Shell shell, int numImports, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "migration_to_sql_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "migration_to_sql_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(shell, buildTitle("Migration", mode), buildMessage("export unit", numImports, mode), key);
    }

    /**
     * Labels the count as "import unit". The keys are separate from confirmMigrationTo's, though
     * the title is the same.
     */
    public static boolean confirmMigrationFrom(Shell shell, int numImports, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "migration_from_sql_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "migration_from_sql_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(
                shell,
                buildTitle("Migration", mode), buildMessage("import unit", numImports, mode), key);
    }

    /**
     * Follows the same mode-to-key pattern. Both import and migration-from messages use the
     * "import unit" wording.
     */
    public static boolean confirmImport(Shell shell, int numImports, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "import_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "import_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(
                shell,
                buildTitle("Import", mode), buildMessage("import unit", numImports, mode), key);
    }

    /**
     * Unlike the other methods, both valid modes get the same key here, so only the title and
     * message change between execution and scheduling.
     */
    public static boolean confirmDataCompare(Shell shell, int numComparisons, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "dcs_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "dcs_job_execution";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(
                shell,
                buildTitle("Data Compare & Sync", mode),
                buildMessage("comparison", numComparisons, mode),
                key);
    }

    /**
     * Follows the mode-to-key pattern with "reschema unit" as the counted item.
     */
    public static boolean confirmReschema(Shell shell, int numReschema, JobMode mode) {
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "reschema_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "reschema_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        return MessageDialogs.confirmOkCancelOnce(
                shell,
                buildTitle("Reschema", mode),
                buildMessage("reschema unit", numReschema, mode),
                key);
    }

    /**
     * Gets its message and icon from DataMaskingUtils rather than from buildMessage, so the unit
     * count is not computed here.
     */
    public static boolean confirmDataMasking(Shell shell, List imports, JobMode mode) {
        // This runs before the switch checks the mode. A null or unlisted mode still calls
        // buildRunConfirmation, with false, before the exception is thrown.
        Pair<String, Integer> dm = DataMaskingUtils.buildRunConfirmation(imports, mode == JobMode.JOB_SCHEDULING);
        String message = dm.getFirst();
        Integer icon = dm.getSecond();
        final String key;
        switch (mode) {
            case JOB_EXECUTION:
                key = "dm_job_execution";
                break;
            case JOB_SCHEDULING:
                key = "dm_job_scheduling";
                break;
            default:
                throw new IllegalStateException("Invalid task confirmation dialog type");
        }
        // OK is first in the label array. The method returns true only when the returned value is
        // 0, which is the position of the OK label. Any other value, such as Cancel's 1, gives
        // false.
        return MessageDialogs.showRememberedMessage(
                shell,
                buildTitle("Data Masking", mode),
                message,
                icon,
                key,
                new String[]{IDialogConstants.OK_LABEL, "Cancel"},
                0, 1) == 0;
    }
}
