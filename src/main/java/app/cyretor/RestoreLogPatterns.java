package app.cyretor;

import java.util.regex.Pattern;

import t3.utils.importexport.LogPatternBase;

/**
 * Holder of static patterns only; the private constructor blocks instances.
 */
class RestoreLogPatterns extends LogPatternBase {
    private RestoreLogPatterns() {
    }

    /**
     * Every pattern is anchored at both ends with optional whitespace, so find() only succeeds on
     * a whole line. In errorMessage, the alternative with a collection namespace is tried before
     * the catch-all.
     */
    public static final Pattern restoreErrorPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>error:\\s*" + ERROR_CODE_PATTERN + "\\s+" +
            namedGroup(Pattern.compile("(.*?(collection\\s*:?\\s*" + NAMESPACE_PATTERN + "\\s+).*?)|(.*?)"), "errorMessage") +
            ")\\s*$");

    /**
     * Nothing may follow "from" except trailing whitespace.
     */
    public static final Pattern prepareCollectionsPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>preparing\\s+collections\\s+to\\s+restore\\s+from)" +
            "\\s*$");

    // example:
    // 2020-06-19T15:39:10.774+0200	restoring indexes for collection testdb2.users from metadata
    public static final Pattern restoreIndexesPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>restoring\\s+indexes\\s+for\\s+collection\\s+" + NAMESPACE_PATTERN + "\\s+from\\s+metadata" +
            "\\s*(?<source>.*?))" +
            "\\s*$");

    // example:
    // 2020-06-19T15:39:10.775+0200	no indexes to restore for collection testdb2.users
    public static final Pattern noIndexesPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>no\\s+indexes\\s+to\\s+restore(\\s+for\\s+collection\\s+" + NAMESPACE_PATTERN + ")?)" +
            "\\s*$");

    /**
     * The failures part inside the parentheses is optional, so lines with and without it both
     * match.
     */
    public static final Pattern finishedRestorePattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>finished\\s+restoring\\s+" + NAMESPACE_PATTERN + "\\s+\\(" + DOCUMENTS_PATTERN +"(,\\s+" + FAILURES_PATTERN + ")?\\))" +
            "\\s*$");

    // example:
    // 2020-06-19T15:39:10.781+0200	7 document(s) restored successfully. 0 document(s) failed to restore.
    public static final Pattern documentsRestoredPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>[0-9]+\\s+document\\(s\\)\\s+restored\\s+successfully\\.\\s+[0-9]+\\s+document\\(s\\)\\s+failed\\s+to\\s+restore\\.)" +
            "\\s*$");

    // example:
    // 2020-06-19T15:39:10.774+0200	done
    public static final Pattern donePattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>done)" +
            "\\s*$");

    // example:
    // 2020-06-19T14:26:28.547+0200	reading metadata for temp2.users2 from ~/temp2/users2.metadata.json
    public static final Pattern readingMetadataPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>reading\\s+metadata\\s+for\\s+" + NAMESPACE_PATTERN + "\\s+" +
            "from\\s*(?<source>.*?))" +
            "\\s*$");

    // example:
    // 2020-06-19T14:26:28.564+0200	restoring temp2.users2 from ~/temp2/temp2/users2.2.bson
    public static final Pattern restoringCollectionPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>restoring\\s+" + NAMESPACE_PATTERN + "\\s+" +
            "from\\s*(?<source>.*?))" +
            "\\s*$");

    // example:
    // 2020-06-19T14:58:33.011+0200	[####################....]          dbtest2.users  7/8  (87.5%)
    public static final Pattern progressPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            PROGRESS_BAR_PATTERN + "\\s+" +
            NAMESPACE_PATTERN + "" +
            "\\s+" + namedGroup(DECIMAL_NUMBER_PATTERN, "done") + "\\s*" + namedGroup(SIZE_UNIT_PATTERN, "doneUnit") + "\\s*" +
            "/" + namedGroup(DECIMAL_NUMBER_PATTERN, "total") + "\\s*" + namedGroup(SIZE_UNIT_PATTERN, "totalUnit") + "\\s*" +
            "\\(" + namedGroup(DECIMAL_NUMBER_PATTERN, "percentage") + "%\\)" +
            "\\s*$");

    // example:
    // 2020-06-19T15:14:18.002+0200	Failed: dbtest2.users: error creating collection: (Location40323) The field 'read concern' value must be an object
    public static final Pattern failedPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "Failed:\\s+" +
            "(?<message>.*?)" +
            "\\s*$");

    /**
     * Any line matching this pattern also matches failedPattern, so this one must be tested first
     * to tell the two apart.
     */
    public static final Pattern clusteredIndexFailedPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "Failed:\\s+" +
            NAMESPACE_PATTERN + ":" + ".*BSON\\s+field\\s+'create.clusteredIndex'\\s+is\\s+an\\s+unknown\\s+field." +
            "\\s*$");

    // example:
    // assertion: bad gzip stream
    public static final Pattern assertionPattern = Pattern.compile("^\\s*" + "assertion:" + "\\s*" +
            "(?<message>.*?)" +
            "\\s*$", Pattern.CASE_INSENSITIVE);

    // example:
    // 2022-05-27T11:33:47.258+0200 the --db and --collection args should only be used when restoring from a BSON file. Other uses are deprecated and will not exist in the future; use --nsInclude instead
    public static final Pattern deprecatedDbArgsPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "(?<message>the\\s+--db\\s+and\\s+--collection\\s+args\\s+should\\s+only\\s+be\\s+used\\s+when\\s+restoring\\s+from\\s+a\\s+BSON\\s+file.\\s+" +
            "Other\\s+uses\\s+are\\s+deprecated\\s+and\\s+will\\s+not\\s+exist\\s+in\\s+the\\s+future;\\s+use\\s+--nsInclude\\s+instead)" +
            "\\s*$");

    // example: 2022-12-05T12:40:22.534+0100	checking for collection data in /path/to/dump/users/admin/userRole1.bson
    public static final Pattern checkingCollectionDataPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "checking\\s+for\\s+collection\\s+data\\s+in\\s+" +
            "(?<message>.*?)" +
            "\\s*$");

    // example: 2022-12-05T12:40:22.536+0100	building a list of collections to restore from /path/to/dump dir
    public static final Pattern buildingCollectionListPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s*" +
            "building\\s+a\\s+list\\s+of\\s+collections\\s+" +
            "(?<message>.*?)" +
            "\\s*$");
    
    // example: 2024-08-15T20:00:00.000+0000	
    public static final Pattern blankLinePattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s+" + "$");
    
    // 2024-07-24T14:32:54.082+0000    index: &idx.IndexDocument{Key:primitive.D{primitive.E{Key:"year", Value:1}, primitive.E{Key:"title", Value:1}, primitive.E{Key:"cast", Value:1}, primitive.E{Key:"genres", Value:1}}, Namespace:"sample_mflix.movies", Version:2, Unique:false, Name:"year_1_title_1_cast_1_genres_1", Background:false, Sparse: (*bool)(nil), PartialFilterExpression:primitive.D(nil), ExpireAfterSeconds: (*int32)(nil), Collation:options.Collation{Locale:"", CaseLevel:false, CaseFirst:"", Strength:0, NumericOrdering:false, Alternate:"", MaxVariable:"", Normalization:false, Backwards:false}}
    public static final Pattern indexDocumentPattern = Pattern.compile("^\\s*" + DATETIME_PATTERN + "\\s+" + "index:" + "\\s+" + "&idx.IndexDocument\\{.*\\}$");
}
