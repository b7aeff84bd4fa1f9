package app.cyretor;

import java.util.regex.Pattern;

import t3.utils.importexport.LogPatternBase;

/**
 * The lines mongodump writes while it runs. Holder of static patterns only.
 */
class DumpLogPatterns extends LogPatternBase {
    /**
     * Not instantiable: the class only holds the patterns. Each is anchored at both ends behind
     * the leading timestamp, so a line must match one pattern whole.
     */
    private DumpLogPatterns() {
    }

    // example:
    // 2020-06-19T14:58:33.011+0200	[####################....]  dbtest2.users  101/120  (84.2%)
    public static final Pattern progressPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            PROGRESS_BAR_PATTERN + "\\s+" +
            NAMESPACE_PATTERN +
            "\\s+" + namedGroup(NUMBER_PATTERN, "done") + "\\s*/\\s*" + namedGroup(NUMBER_PATTERN, "total") + "\\s*" +
            "\\(" + namedGroup(DECIMAL_NUMBER_PATTERN, "percentage") + "%\\)" +
            "\\s*$");

    // example:
    // 2020-06-19T14:58:33.011+0200	dumping users and roles for dbtest2
    public static final Pattern dumpingUsersAndRolesPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>dumping\\s+users\\s+and\\s+roles\\s+for\\s+" + DB_NAME_PATTERN + ")" +
            "\\s*$");

    // example:
    // 2020-06-19T14:58:33.011+0200	repair cursor found 12 documents in dbtest2.users
    public static final Pattern repairCursorFoundPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>repair\\s+cursor\\s+found\\s+" + DOCUMENTS_PATTERN + "\\s+in\\s+" + NAMESPACE_PATTERN + ")" +
            "\\s*$");

    // example:
    // 2020-06-19T14:58:33.011+0200	done dumping dbtest2.users (120 documents)
    public static final Pattern doneDumpingPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>done\\s+dumping\\s+" + NAMESPACE_PATTERN + "\\s+\\(" + DOCUMENTS_PATTERN + "\\))" +
            "\\s*$");

    // example:
    // 2020-06-19T14:58:33.011+0200	writing repair of dbtest2.users to dump/dbtest2/users.bson
    public static final Pattern writingRepairPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>writing\\s+repair\\s+of\\s+" + NAMESPACE_PATTERN + "(\\s+to\\s+(?<path>.*?))?)" +
            "\\s*$");

    // example:
    // 2020-06-19T14:58:33.011+0200	writing dbtest2.users metadata to dump/dbtest2/users.metadata.json
    public static final Pattern writingMetadataPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>writing\\s+" + NAMESPACE_PATTERN + "\\s+metadata(\\s+to\\s+(?<path>.*?))?)" +
            "\\s*$");

    // examples:
    // 2020-06-19T14:58:33.011+0200	writing dbtest2.users to dump/dbtest2/users.bson
    // 2020-06-19T14:58:33.011+0200	writing dbtest2.users to archive 'dump.archive'
    public static final Pattern writingArchivePattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>writing\\s+" + NAMESPACE_PATTERN + "(\\s+to\\s+(?<path>.*?))?)" +
            "\\s*$");

    // example: 2024-08-15T20:00:00.000+0000
    public static final Pattern blankLinePattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s+" + "$");

    // example (progress of a collection whose size is not known):
    // 2020-06-19T14:58:33.011+0200	dbtest2.users  101
    public static final Pattern doneCollectionPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            NAMESPACE_PATTERN + "\\s+" + namedGroup(NUMBER_PATTERN, "done") +
            "\\s*$");
}
