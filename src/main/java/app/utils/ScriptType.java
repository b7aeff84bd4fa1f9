/*
 * Names a kind of script together with the file filters offered for it, in the order given. Six
 * shared constants are predefined; equality and hash combine the name with the filter array's
 * contents element by element, so two separately built instances with the same name and filters
 * are equal.
 */
package app.utils;

import java.util.Arrays;

public class ScriptType {
    public static final ScriptType SQL = new ScriptType("SQL", FileFilter.SQL_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES);
    public static final ScriptType JAVASCRIPT = new ScriptType("JavaScript", FileFilter.JAVASCRIPT_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES);
    public static final ScriptType FIND_SCRIPT = new ScriptType("Find Script", FileFilter.JAVASCRIPT_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES);
    public static final ScriptType AGGREGATION_SCRIPT = new ScriptType("Aggregation Script", FileFilter.JAVASCRIPT_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES);
    public static final ScriptType INTELLISHELL_SCRIPT = new ScriptType("IntelliShell Script", FileFilter.JAVASCRIPT_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES);
    public static final ScriptType MAP_REDUCE_SCRIPT = new ScriptType("Map-Reduce Script", FileFilter.JAVASCRIPT_FILES, FileFilter.TEXT_FILES, FileFilter.ALL_FILES);

    private String name;
    /**
     * The varargs array is stored as passed and getContexts returns that same array, so changing
     * its elements changes this instance's equality and hash.
     */
    private FileFilter[] contexts;
    public ScriptType(String name, FileFilter... contexts) {
        this.name = name;
        this.contexts = contexts;
    }
    public String getName() {
        return name;
    }
    public FileFilter[] getContexts() {
        return contexts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScriptType)) return false;

        ScriptType that = (ScriptType) o;

        // Two null names count as equal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // Compares filters pairwise with their own equals, so the same filters in a different
        // order are not equal.
        return Arrays.equals(contexts, that.contexts);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Combines the same two parts that equals compares, keeping equal instances on equal
        // hashes.
        result = 31 * result + Arrays.hashCode(contexts);
        return result;
    }
}
