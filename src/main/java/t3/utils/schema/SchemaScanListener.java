/*
 * Receives a scan's schema root when it ends, and whether it was aborted.
 */
package t3.utils.schema;

import app.utils.document.DocumentField2;

public interface SchemaScanListener {

    void schemaScanDone(DocumentField2 schemaRoot, boolean aborted);
}
