/*
 * An export sink that writes SQL as text to an ExportTarget, which is a file in the shorter
 * constructor. open writes the schema section: drop statements when dropping is enabled and the
 * mapping's drop mode allows it, then create-table and alter-table statements. Each write then
 * appends a blank line, an _id comment and the record's insert statements, and close shuts the
 * writer and then the session. When metadata collection is on, character offsets for tables,
 * columns and each record's first row per table are collected and exposed through getResults.
 */
package t3.utils.sqlexport;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.veltavio.Statement2;
import app.utils.document.DocumentField2;
import t3.utils.importexport.ExportException;
import t3.utils.export.sink.ProgressReporter;
import t3.utils.export.sinks.ExportTarget;
import t3.utils.export.sinks.FileExport;
import app.utils.sqlexport.mongomappings.DropMode;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.MappingSchema;
import t3.utils.sqlexport.model.RecordStatements;
import t3.utils.sqlexport.model.TableRef;

public class ScriptExporter implements ExportContext {
    private final ExportTarget connection;
    /**
     * The writer is null until open runs. Its charsWritten count supplies every recorded offset,
     * so offsets have to be read before the matching line is written.
     */
    private NodeState writer;

    private final app.utils.sqlexport.mongomappings.SqlSchemaMapping mongoSchemaMapping;

    private final boolean collectMetadata;
    private final boolean initializeMapping;
    private final SqlRecordSession session;
    private final StatementBuilder statementBuilder;
    /**
     * Filled in open with callbacks from the create and alter statements, each inserted at the
     * front, so the newest comes first.
     */
    private final List callbacks;

    /**
     * These stay null unless collectMetadata is set, in which case getResults passes nulls
     * through.
     */
    private Map tableOffsets;
    private Map columnOffsets;
    private List rowMaps;

    /**
     * These counters change only in write, so schema statements are never counted in the
     * statistics.
     */
    private long recordCount;
    private long elapsedMillis;
    private long statementCount;
    private long byteCount;

    private final boolean dropBeforeCreate;

    /**
     * A file-based export: no metadata is collected, and the mapping is re-notified on open.
     */
    public ScriptExporter(String scriptPath, app.utils.sqlexport.mongomappings.SqlSchemaMapping mongoSchemaMapping, File workingDir, boolean dropBeforeCreate, Map errorSettings) {
        this(new FileExport(scriptPath), mongoSchemaMapping, false, true, workingDir, dropBeforeCreate, errorSettings);
    }

    public ScriptExporter(ExportTarget connection, app.utils.sqlexport.mongomappings.SqlSchemaMapping mongoSchemaMapping, boolean collectMetadata, boolean initializeMapping, File workingDir, boolean dropBeforeCreate, Map errorSettings) {
        this.connection = connection;
        this.mongoSchemaMapping = mongoSchemaMapping;
        MappingSchema sqlTables = mongoSchemaMapping.getSchema();
        this.statementBuilder = new StatementBuilder(sqlTables);
        this.callbacks = new LinkedList();
        this.collectMetadata = collectMetadata;
        this.session = new SqlRecordSession("Export to Script", workingDir, errorSettings);
        this.recordCount = 0L;
        this.elapsedMillis = 0L;
        this.statementCount = 0L;
        this.byteCount = 0L;
        this.initializeMapping = initializeMapping;
        this.dropBeforeCreate = dropBeforeCreate;
    }

    @Override
    public app.utils.sqlexport.mongomappings.SqlSchemaMapping getMongoSchemaMapping() {
        return this.mongoSchemaMapping;
    }

    /**
     * A new snapshot on every call. The elapsed time covers only the writing of insert statements,
     * not the record mapping.
     */
    @Override
    public ExportStats getStats() {
        return new ExportStats(this.recordCount, Duration.ofMillis(this.elapsedMillis), this.statementCount, this.byteCount);
    }

    @Override
    public SqlRecordSession getSession() {
        return this.session;
    }

    @Override
    public List getCallbacks() {
        return this.callbacks;
    }

    public ExportResults getResults() {
        return new ExportResults(this.tableOffsets, this.columnOffsets, this.rowMaps);
    }

    /**
     * Call once, before any write. The target is opened first because every later step writes
     * through the writer, and the session is recorded on the mapping before any statement is
     * built.
     */
    @Override
    public void open() {
        this.openWriter();
        if (this.collectMetadata) {
            this.tableOffsets = new HashMap();
            this.columnOffsets = new HashMap();
            this.rowMaps = new ArrayList();
        }

        if (this.initializeMapping) {
            this.mongoSchemaMapping.notifyMappingsChanged();
        }

        this.mongoSchemaMapping.record(this.session);

        try {
            DropMode dropTablesMethod = this.mongoSchemaMapping.getDropTableMethod();

            // When dropping is off, the create and alter statements are still built, but nothing
            // is written or collected from them.
            if (this.dropBeforeCreate) {
                if (!dropTablesMethod.equals (DropMode.NO_DROP)) {
                    // DROP_CASCADE passes true; every other mode apart from NO_DROP passes false.
                    List dropTableStatements = this.statementBuilder.buildDropTableStatements(dropTablesMethod.equals(DropMode.DROP_CASCADE));

                    MigrationEndpoints dropTableStatement;
                    // The write sits in the loop's update clause, so it runs after each next()
                    // assigns the statement; two statements give next, write, next, write.
                    for (Iterator dropIterator = dropTableStatements.iterator(); dropIterator.hasNext();
                         this.writer.writeLine(dropTableStatement.getSourceConnection().toSqlString())) {
                        dropTableStatement = (MigrationEndpoints) dropIterator.next();
                    }
                }

                List createTableStatements = this.statementBuilder.buildCreateTableStatements();
                Iterator createIterator = createTableStatements.iterator();

                // The outer loop runs only once and breaks after the alter statements; it just
                // sequences create before alter.
                while(true) {
                    while(createIterator.hasNext()) {
                        MigrationEndpoints createTableStatement = (MigrationEndpoints) createIterator.next();
                        String sql = createTableStatement.getSourceConnection().toSqlString();
                        if (this.collectMetadata) {
                            // A table's offset is the character count before its CREATE line. A
                            // column's offset adds the column's position within that statement;
                            // for example, a start of 120 and a position of 15 give 135.
                            this.tableOffsets.put(createTableStatement.getSourceMapping(), this.writer.charsWritten);
                            Map columnIndexMap = createTableStatement.getOptions();
                            Iterator columnIterator = columnIndexMap.keySet().iterator();

                            while(columnIterator.hasNext()) {
                                ColumnRef column = (ColumnRef) columnIterator.next();
                                this.columnOffsets.put(column, this.writer.charsWritten + (Integer) columnIndexMap.get(column));
                            }
                        }

                        this.writer.writeLine(sql);
                        Statement2 callback = createTableStatement.getTargetConnection();
                        if (callback != null) {
                            // Inserting at index 0 reverses the order. Callbacks from create A and
                            // then create B are stored as [B, A], and any alter callbacks go ahead
                            // of both.
                            this.callbacks.add(0, callback);
                        }
                    }

                    List constraintStatements = this.statementBuilder.buildAlterTableStatements();
                    Iterator constraintIterator = constraintStatements.iterator();

                    while(constraintIterator.hasNext()) {
                        MigrationEndpoints constraintStatement = (MigrationEndpoints) constraintIterator.next();
                        this.writer.writeLine(constraintStatement.getSourceConnection().toSqlString());
                        Statement2 callback = constraintStatement.getTargetConnection();
                        if (callback != null) {
                            this.callbacks.add(0, callback);
                        }
                    }
                    break;
                }
            } else {
                // Without dropping, the builder is still run for create and alter, and the results
                // are discarded.
                this.statementBuilder.buildCreateTableStatements();
                this.statementBuilder.buildAlterTableStatements();
            }

        } catch (IOException e) {
            throw new ExportException(e);
        }
    }

    /**
     * IOException is wrapped in the unchecked ExportException, as in every other method here.
     */
    private void openWriter() {
        try {
            this.connection.open();
        } catch (IOException e) {
            throw new ExportException(e);
        }

        this.writer = new NodeState(this.connection);
    }

    /**
     * Requires a prior open. The mapping turns the document into record statements using the
     * shared session, and each insert is written on its own line.
     */
    @Override
    public void write(DocumentField2 doc, ProgressReporter tracker) {
        try {
            RecordStatements statements = this.mongoSchemaMapping.findRecord(this.session, doc);

            // Write a new line
            this.writer.writeNewline();

            // Write out the record ID
            this.writer.writeLine("-- { _id: " + doc.getIdValue() + " }");

            List inserts = this.statementBuilder.buildInsertStatements(statements);
            Map tableRowOffsets = null;
            if (this.collectMetadata) {
                tableRowOffsets = new HashMap();
            }

            // Timing starts after the mapping and header lines, so elapsedMillis measures only the
            // insert loop.
            long start = System.currentTimeMillis();
            Iterator insertIterator = inserts.iterator();

            while(insertIterator.hasNext()) {
                MigrationEndpoints insertStatement = (MigrationEndpoints) insertIterator.next();
                if (this.collectMetadata) {
                    TableRef tableRef = insertStatement.getSourceMapping();
                    if (tableRowOffsets != null) {
                        // putIfAbsent keeps the offset of the first insert for each table in this
                        // record; for example, two rows into one table record only the first row's
                        // position.
                        tableRowOffsets.putIfAbsent(tableRef, this.writer.charsWritten);
                    }
                }

                String sql = insertStatement.getSourceConnection().toSqlString();
                this.writer.writeLine(sql);
                ++this.statementCount;
                // Bytes are counted with the platform default charset, so they can differ from
                // charsWritten; "é" is one char but two bytes in UTF-8.
                this.byteCount += (long) sql.getBytes().length;
            }

            long end = System.currentTimeMillis();
            this.elapsedMillis += end - start;
            ++this.recordCount;
            if (this.collectMetadata) {
                // One map is added per record, in write order, so index n in rowMaps belongs to
                // the nth written record.
                this.rowMaps.add(tableRowOffsets);
            }
        } catch (IOException e) {
            throw new ExportException(e);
        }
    }

    /**
     * The writer is closed before the session.
     */
    @Override
    public void close() {
        try {
            this.writer.close();
            this.session.close();
        } catch (IOException e) {
            throw new ExportException(e);
        }
    }
}
