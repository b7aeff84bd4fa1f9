/*
 * Receives exported documents one at a time; writes may fail or be interrupted.
 */
package t3.utils.export.csv;

import app.utils.document.DocumentField2;

/**
 * Interface for export destinations.
 */
@Deprecated
public interface DocumentWriter {

  void write(DocumentField2 document) throws ExportException, InterruptedException;

}
