/*
 * An export sink that also exposes the schema mapping, a fresh statistics snapshot, the record
 * session and a raw list of statement callbacks.
 */
package t3.utils.sqlexport;

import java.util.List;

import t3.utils.export.sink.ExportSink;
import app.utils.sqlexport.mongomappings.SqlRecordSession;

public interface ExportContext extends ExportSink {
    app.utils.sqlexport.mongomappings.SqlSchemaMapping getMongoSchemaMapping();

    ExportStats getStats();

    SqlRecordSession getSession();

    List getCallbacks();
}
