/*
 * Declares controls for a schema scan: abort or pause it, set its root, wait for it, read its
 * result.
 */
package t3.utils.schema;

import app.utils.document.DocumentField2;

/**
 * Control handle for a schema scan.
 */
public interface SchemaScanHandle {

    void setAborted(boolean aborted);

    void setPaused(boolean paused);

    boolean awaitResult() throws InterruptedException;

    void setRoot(DocumentField2 root);

    Object getResult();

    boolean isFinished();
}
