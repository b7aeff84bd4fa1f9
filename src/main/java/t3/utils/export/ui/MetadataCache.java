/*
 * Answers catalog, schema, type and table lookups for one connection by first trying to load every
 * table once and then filtering that list in memory. Each list method calls loadAllTables first;
 * if the bulk load was skipped or timed out, allTables stays null and the method queries the
 * connection for each request instead. loadFuture completes with true after a bulk load and with
 * false when the load is skipped or times out.
 */
package t3.utils.export.ui;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.veltavio.jdbc.DatabaseEntry;
import t3.veltavio.jdbc.SchemaEntry;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.jdbc.SqlTable;

class MetadataCache {

    private final VeltaVioEditor connection;

    /**
     * Stores all tables in the database for faster lookup.
     */
    private List<SqlTable> allTables = null;

    /**
     * Set before the attempt, so a skipped or timed-out load is never retried and later calls go
     * straight to per-request queries.
     */
    private boolean allTablesLoaded = false;

    /**
     * Nothing completes this until the first list call runs loadAllTables.
     */
    private CompletableFuture<Boolean> loadFuture = new CompletableFuture<>();

    public MetadataCache(VeltaVioEditor connection) {
        this.connection = connection;
    }

    final CompletableFuture<Boolean> getLoadFuture() {
        return loadFuture;
    }

    private void loadAllTables() {
        if (allTablesLoaded) {
            return;
        }

        try {
            allTablesLoaded = true;
            SqlFormat format = connection.getConnectionInfo().getSqlFormat();
            // The bulk load is skipped for MSSQL or Sybase when the connection resolves no
            // database, and for Oracle in every case.
            if ((format.isMSSQL() || format.isSybase()) && connection.getConnectionInfo().resolveDatabase().isEmpty()) {
                loadFuture.complete(false);
                return;
            }
            if (format == SqlFormat.ORACLE) {
                loadFuture.complete(false);
                return;
            }
            // Null catalog, schema and type arguments ask for every table; a TimeoutException from
            // this call leaves allTables null.
            allTables = connection.getTables(null, null, (String[]) null, 5000L);

            loadFuture.complete(true);
        } catch (TimeoutException e) {
            loadFuture.complete(false);
            Logger.debug("Loading all tables took too long. Fallback into fetching on demand");
        }
    }

    /**
     * Returns the distinct non-null table types, optionally narrowed by catalog and schema, where
     * a null argument means no restriction. Example: tables in schema S typed TABLE, VIEW, VIEW
     * and null give the set {TABLE, VIEW}.
     */
    final Set<String> listTypes(String catalogName, String schemaName) {
        loadAllTables();
        if (allTables != null) {
            Stream<SqlTable> stream = allTables.stream();
            if (catalogName != null) {
                stream = stream.filter(table -> table.getCatalogName().equals(catalogName));
            }
            if (schemaName != null) {
                stream = stream.filter(table -> table.getSchemaName().equals(schemaName));
            }

            return stream.map(SqlTable::getType)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
        }
        // Without preloaded tables the connection is queried with a 2000 limit; on timeout the
        // result is all of the connection's table types, not narrowed by catalog or schema.
        try {
            return connection.getTables(catalogName, schemaName, (String[]) null, 2000L)
                    .stream()
                    .map(x -> x.getType())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
        } catch (TimeoutException e) {
            Logger.debug("Reading types from tables took too long. Returning all types instead.");
            return connection.getTableTypes();
        }
    }

    /**
     * From the preloaded list, each catalog name appears once in first-seen order, unsorted,
     * unlike listSchemas.
     */
    final List<String> listCatalogs() {
        loadAllTables();
        if (allTables != null) {
            return allTables.stream()
                    .map(SqlTable::getCatalogName)
                    .distinct()
                    .collect(Collectors.toList());
        }

        return connection.getCatalogs().stream()
                .map(DatabaseEntry::getName)
                .collect(Collectors.toList());
    }

    /**
     * Both paths sort names in natural string order; only the preloaded path removes duplicates
     * explicitly.
     */
    final List<String> listSchemas() {
        loadAllTables();
        if (allTables != null) {
            return allTables.stream()
                    .map(SqlTable::getSchemaName)
                    .distinct()
                    .sorted(String::compareTo)
                    .collect(Collectors.toList());
        }
        return connection.getSchemas().stream()
                .map(SchemaEntry::getName)
                .sorted(String::compareTo)
                .collect(Collectors.toList());
    }

    /**
     * Returns distinct schema names in first-seen order; a null catalog matches every table.
     */
    final List<String> listSchemasIn(String catalogName) {
        loadAllTables();
        if (allTables != null) {
            Stream<SqlTable> stream = allTables.stream();
            if (catalogName != null) {
                stream = stream.filter(table -> table.getCatalogName().equals(catalogName));
            }

            return stream.map(SqlTable::getSchemaName).distinct().collect(Collectors.toList());
        }
        try {
            return connection.getTables(catalogName, null, (String[]) null, 2000L).stream()
                    .map(SqlTable::getSchemaName).distinct().collect(Collectors.toList());
        } catch (TimeoutException e) {
            // On timeout the catalog is ignored and every schema from listSchemas is returned.
            Logger.debug("Reading schemas from tables took too long. Returning all schemas instead.");
            return listSchemas();
        }
    }

    /**
     * Filters call equals on the argument, so a table whose catalog, schema or type is null is
     * simply excluded by a non-null argument.
     */
    final List<SqlTable> listTables(String catalogName, String schemaName, String typeName) {
        loadAllTables();
        if (allTables != null) {
            Stream<SqlTable> stream = allTables.stream();
            if (catalogName != null) {
                stream = stream.filter(table -> catalogName.equals(table.getCatalogName()));
            }

            if (schemaName != null) {
                stream = stream.filter(table -> schemaName.equals(table.getSchemaName()));
            }

            if (typeName != null) {
                stream = stream.filter(table -> typeName.equals(table.getType()));
            }

            return stream.collect(Collectors.toList());
        }

        // Otherwise the connection is queried with the "%" name pattern and a one-element type
        // array holding typeName; this call passes no time limit.
        return connection.getTables(catalogName, schemaName, "%", new String[] { typeName });
    }

}
