/*
 * Describes an SQL file export: it carries SqlExportOptions, creates an SqlWriter labelled with
 * the source's type name and tree label, and names output with the .sql extension. toMap stores
 * the options as a nested map under "sqlOptions" and fromSqlMap rebuilds them; they also count
 * toward equality and hashing.
 */
package t3.utils.export.task;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bson.Document;

import t3.utils.export.writers.ExportWriter;
import t3.utils.export.writers.SqlWriter;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.source2.ExportSource;

public class SqlExportUnit extends ExportTask {

    /**
     * The no-argument constructor sets this to default options, and the factory then fills in
     * tableName from the source.
     */
    private SqlExportOptions sqlOptions;

    public SqlExportUnit() {
        super(ExportFormat.SQL);

        this.sqlOptions = new SqlExportOptions();
    }

    public SqlExportUnit(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        SqlExportOptions sqlOptions,
        boolean isDataMaskingEnabled
    ) {
        super(id, source, target, incremental, pyloFieldName, ExportFormat.SQL, isDataMaskingEnabled);
        this.sqlOptions = sqlOptions;
    }

    public SqlExportOptions getSqlOptions() {
        return sqlOptions;
    }

    public void setSqlOptions(SqlExportOptions sqlOptions) {
        this.sqlOptions = sqlOptions;
    }

    @Override
    public ExportWriter createWriter() {
        // Needs a source; for a type name T and tree label L the label passed is "T: L".
        return new SqlWriter(this.getSource().getTypeName() + ": " + this.getSource().getTreeLabel(), this.sqlOptions);
    }

    @Override
    public String fileExtension() {
        return ".sql";
    }

    @Override
    protected Document unitDetails() {
        // No SQL-specific details go into describe(), which stores null for them.
        return null;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("sqlOptions", this.sqlOptions.toMap());
        return map;
    }

    public static SqlExportUnit fromSqlMap(
        UUID id,
        ExportSource source,
        ExportDestination target,
        boolean incremental,
        String pyloFieldName,
        Map map,
        boolean isDataMaskingEnabled
    ) {
        // Reads the nested options map that toMap wrote under "sqlOptions".
        return new SqlExportUnit(
            id,
            source,
            target,
            incremental,
            pyloFieldName,
            SqlExportOptions.fromMap((Map) map.get("sqlOptions")),
            isDataMaskingEnabled
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SqlExportUnit that = (SqlExportUnit) o;
        // Options compare through their own equals, and a null on both sides counts as equal.
        return Objects.equals(sqlOptions, that.sqlOptions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), sqlOptions);
    }
}
