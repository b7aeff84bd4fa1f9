/*
 * A mutable holder for a timestamp, an index, a count and a captured SqlException, bound at
 * construction to one ExportDialect.
 */
package t3.utils.sqlexport;

import app.veltavio.SqlException;

class ExportState {
    long timestamp;

    int index;
    int count;
    SqlException format;
    final ExportDialect settings;

    ExportState(ExportDialect settings) {
        this.settings = settings;
    }
}
