/*
 * Naming rules for one SQL format: name length limits read from the format's statement builder,
 * optional case folding, and identifier escaping. tableName and columnName turn a preferred name
 * into one that is not in a reserved set, truncating it and adding a numeric suffix when it
 * overflows. constraintName builds prefixed names with a counter. initialize runs at construction
 * and on every format change, and resets both limits to the builder's values.
 */
package t3.utils.sqlexport.model;

import java.util.Set;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;

public class SqlDialectSettings {
    private SqlFormat api;
    private int maxTableNameLength;
    private int maxColumnNameLength;
    private boolean lowerCase;
    /**
     * applyCase checks lowerCase first, so lowerCase wins when both flags are set.
     */
    private boolean upperCase;
    private AbstractSqlBuilder statementBuilder;

    public SqlDialectSettings(SqlFormat database) {
        this.api = database;
        this.lowerCase = false;
        this.upperCase = false;
        this.initialize(api);
    }

    public SqlDialectSettings(SqlDialectSettings policy) {
        // this(policy.api) builds a fresh statement builder and limits; the lines below then
        // replace the limits and flags with the source's values.
        this(policy.api);
        this.maxTableNameLength = policy.maxTableNameLength;
        this.maxColumnNameLength = policy.maxColumnNameLength;
        this.lowerCase = policy.lowerCase;
        this.upperCase = policy.upperCase;
    }

    public SqlDialectSettings copy() {
        return new SqlDialectSettings(this);
    }

    public void setFormat(SqlFormat database) {
        this.api = database;
        // Re-initializing discards limits lowered by the setters below, while the case flags stay
        // as they are.
        this.initialize(database);
    }

    protected void initialize(SqlFormat database) {
        this.statementBuilder = database.createStatementBuilder();
        this.maxTableNameLength = statementBuilder.getMaxTableNameLength();
        this.maxColumnNameLength = statementBuilder.getMaxColumnNameLength();
    }

    public SqlFormat getFormat() {
        return api;
    }

    public void setLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public void setMaxTableNameLength(int maxLength) {
        // Limits can only shrink. With a builder limit of 64, setting 100 keeps 64 and setting 30
        // gives 30; a later 50 still leaves 30.
        this.maxTableNameLength = Math.min(maxLength, maxTableNameLength);
    }

    public void setMaxColumnNameLength(int maxLength) {
        this.maxColumnNameLength = Math.min(maxLength, maxColumnNameLength);
    }

    public String tableName(String preferredName, Set<String> reserved) {
        return uniqueName(preferredName, reserved, maxTableNameLength);
    }

    public String columnName(String preferredName, Set<String> reserved) {
        return uniqueName(preferredName, reserved, maxColumnNameLength);
    }

    private String quoteIdentifier(String name) {
        return statementBuilder.escapeIdentifier(name);
    }

    private String applyCase(String name) {
        if (lowerCase) {
            return name.toLowerCase();
        } else if (upperCase) {
            return name.toUpperCase();
        } else {
            return name;
        }
    }

    private String uniqueName(String name, Set<String> reserved, int nameLength) {
        // Every character in Unicode category C, such as a tab, becomes '?'.
        name = name.replaceAll("\\p{C}", "?");

        String cleaned = applyCase(name);
        // Escaping runs after case folding. Any characters escapeIdentifier adds therefore count
        // toward the length limit, and the reserved set must hold names in this final form.
        cleaned = quoteIdentifier(cleaned);

        String clean;
        // The stem keeps nameLength minus 3 characters, leaving room for an underscore and a
        // two-digit suffix; a nameLength below 3 makes substring throw.
        clean = cleaned.substring(0, Math.min(cleaned.length(), nameLength - 3));

        String newName = cleaned;
        int valueToAppend = 0;

        if (cleaned.length() > nameLength) {
            // With a limit of 10, and escaping leaving the name unchanged, customer_orders (15
            // characters) becomes custome_1, or custome_2 if that is reserved.
            newName = clean + "_" + ++valueToAppend;
        }

        while (reserved.contains(newName)) {
            // A name within the limit that is already taken also gets a suffix on its stem, so a
            // reserved id becomes id_1, then id_2.
            newName = clean + "_" + ++valueToAppend;
        }

        return newName;
    }

    public String constraintName(String tableName, String columnName, Set<String> reserved) {
        // With a table limit of 64, (64 - 12) / 2 keeps 26 characters each of the table and column
        // name; the column name limit plays no part here.
        int tableNameLength = (maxTableNameLength - 12) / 2;
        int columnNameLength = tableNameLength;

        StringBuilder newName = new StringBuilder();
        newName.append("s3t_");
        newName.append(tableName.substring(0, Math.min(tableName.length(), tableNameLength)));
        newName.append("_");
        newName.append(columnName.substring(0, Math.min(columnName.length(), columnNameLength)));

        String prefix = newName.toString();
        int valueToAppend = 0;
        // Counting starts at 0, so the first name looks like s3t_orders_id_0. These parts are
        // neither case-folded nor escaped.
        String finalName = prefix + "_" + valueToAppend;

        while (reserved.contains(finalName)) {
            finalName = prefix + "_" + ++valueToAppend;
        }

        return finalName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SqlDialectSettings dialectSettings = (SqlDialectSettings) o;

        if (maxTableNameLength != dialectSettings.maxTableNameLength) {
            return false;
        }

        if (maxColumnNameLength != dialectSettings.maxColumnNameLength) {
            return false;
        }

        if (lowerCase != dialectSettings.lowerCase) {
            return false;
        }

        if (upperCase != dialectSettings.upperCase) {
            return false;
        }

        return (api == dialectSettings.api);
    }

    @Override
    public int hashCode() {
        int result = api.hashCode();
        result = 31 * result + maxTableNameLength;
        result = 31 * result + maxColumnNameLength;
        result = 31 * result + (lowerCase ? 1 : 0);
        result = 31 * result + (upperCase ? 1 : 0);

        return result;
    }
}
