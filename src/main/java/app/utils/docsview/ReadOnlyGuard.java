/*
 * Base for database tasks whose prepare step fails with OperationException while the editor
 * reports read-only. A subclass that overrides prepare must call it to keep this check.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.task.AbstractDbTask;

abstract class ReadOnlyGuard extends AbstractDbTask {

    final MongoDocumentEditor editor;

    ReadOnlyGuard(MongoDocumentEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    protected void prepare() throws OperationException {
        if (editor.isReadOnly()) {
            Logger.debug("Operation blocked due to read-only status");
            throw new OperationException("View has been set to read-only");
        }
    }
}
