/*
 * Lists the application's tools, each with a toolbar display name, a short lowercase id and a
 * tooltip text, read back through three getters.
 */
package app.utils;

public enum StudioTool {
    CONNECT("Connect", "connect", "Connect to a MongoDB instance or cluster"),
    COLLECTION("Collection", "collection", "Query and update the selected collection"),
    INTELLISHELL("IntelliShell", "intellishell", "Edit and run MongoDB Shell queries and scripts"),
    SQL("SQL", "sql", "Query MongoDB with SQL"),
    AGGREGATE("Aggregate", "aggregate", "Create and run an aggregation pipeline"),
    VALUE_SEARCH("Search in...", "valuesearch", "Perform wide-ranging searches on the values stored in a collection, database, or server"),
    COMPARE("Compare", "compare", "Compare and synchronize collections"),
    SCHEMA("Schema", "schema", "Analyze collection schemas"),
    RESCHEMA("Reschema", "reschema", "Transform the schema of a collection"),
    TASKS("Tasks", "tasks", "View and manage your saved Tasks"),
    EXPORT("Export", "export", "Export MongoDB data to other databases or file formats"),
    IMPORT("Import", "import", "Import data from files or other databases into MongoDB"),
    DATAMASKING("Data Masking", "datamasking", "Mask your collection data"),
    SQLMIGRATION("SQL Migration", "sqlmigration", "Migrate to and from SQL databases"),
    SQLTOMONGO("SQL \u2192 MongoDB Migration", "sql2mon", "Migrate from SQL databases to MongoDB"),
    MONGOTOSQL("MongoDB \u2192 SQL Migration", "mon2sql", "Migrate from MongoDB to SQL databases"),
    USERS("Users", "users", "Manage MongoDB users"),
    ROLES("Roles", "roles", "Manage MongoDB roles"),
    FEEDBACK("Feedback", "feedback", "Provide your valuable feedback"),
    RESUME_TRIAL("Resume my Studio 3T Trial", "trial", "Resume your Studio 3T full product trial"),
    WANT_MORE("Want more?", "upsell", "Purchase a Studio 3T license and enjoy more features"),
    QUERY_PROFILER("Query Profiler", "queryprofiler", "Analyze slow queries using MongoDB Profiler");

    private String toolbarName;
    /**
     * Ids are short strings that differ from the constant names, such as "sql2mon" for SQLTOMONGO
     * or "upsell" for WANT_MORE.
     */
    private String id;
    private String toolTipText;

    /**
     * Fields are set only here and no setter exists, so each constant's texts stay fixed after
     * class loading.
     */
    StudioTool(String toolbarName, String id, String toolTipText) {
        this.toolbarName = toolbarName;
        this.id = id;
        this.toolTipText = toolTipText;
    }

    /**
     * Returns the toolbar label, not the enum name(): VALUE_SEARCH gives "Search in..." here but
     * "VALUE_SEARCH" from name().
     */
    public String getName() { return toolbarName; }
    public String getId() { return id; }
    public String getToolTipText() { return toolTipText; }
}
