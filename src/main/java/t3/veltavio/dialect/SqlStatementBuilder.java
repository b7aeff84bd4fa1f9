package t3.veltavio.dialect;

import java.util.Collections;
import java.util.List;

import app.veltavio.SqlBuilder;
import app.veltavio.Statement2;
import t3.veltavio.tosql.SqlValue;

/**
 * Collects the text of one statement of a dialect. Each placeholder marks where a value goes;
 * build(values) puts the values in, in order, as literals of the dialect.
 */
public class SqlStatementBuilder implements SqlBuilder {
    /**
     * The text that stands for one value; a WHERE clause may repeat it once per term.
     */
    final String placeholder = "\u0000?\u0000";

    private final AbstractSqlBuilder dialect;
    private final StringBuilder buffer = new StringBuilder();
    /**
     * The table whose pending column types give the type of each placeholder, or null.
     */
    private String typeKey;

    SqlStatementBuilder(AbstractSqlBuilder dialect) {
        this.dialect = dialect;
    }

    public SqlStatementBuilder append(String text) {
        buffer.append(text);
        return this;
    }

    public SqlStatementBuilder appendPlaceholder() {
        buffer.append(placeholder);
        return this;
    }

    public void setTypeKey(String table) {
        this.typeKey = table;
    }

    /**
     * The statement as it stands, without values.
     */
    public Statement2 build() {
        return new SqlStatement(this, new StringBuilder(buffer));
    }

    @Override
    public Statement2 build(List values) {
        List<String> types = typeKey != null ? dialect.getPendingColumns(typeKey) : Collections.emptyList();
        StringBuilder out = new StringBuilder();
        int index = 0;
        int from = 0;
        int at;
        while ((at = buffer.indexOf(placeholder, from)) >= 0) {
            out.append(buffer, from, at);
            if (index >= values.size()) {
                throw new IllegalArgumentException("The statement takes more than " + values.size() + " values.");
            }
            String type = index < types.size() ? types.get(index) : "";
            out.append(dialect.toNativeType((SqlValue) values.get(index), type));
            index++;
            from = at + placeholder.length();
        }
        out.append(buffer, from, buffer.length());
        if (index != values.size()) {
            throw new IllegalArgumentException("The statement takes " + index + " values, not " + values.size() + ".");
        }
        return new SqlStatement(this, out);
    }

    @Override
    public String toSqlString() {
        return buffer.toString();
    }

    @Override
    public String toString() {
        return toSqlString();
    }
}
