/*
 * Interface through which the query code reaches its host's services, such as connection managers,
 * document editing, import and export, and background operations. Through it the query code can
 * also reload the view, cancel a running task or set the parent shell.
 */
package t3.utils.findquery;

import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.reschema.ReschemaAction;
import app.utils.FieldValueHandler;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.MongoDocumentEditor;
import app.utils.document.DocumentField2;
import t3.utils.datefilter.ParseException2;
import t3.utils.importexport.ImportExportService;
import t3.utils.ops.OperationController;
import t3.utils.sqlexport.MigrationExporter;

public interface ToolContext
{
    /** Cancels the background task registered for the given operation. */
    void cancelTask(DocsViewEvent docsViewEvent);


    void reload();

    ConnectionManager2 getConnectionManager();

    SqlConnectionManager getSqlConnectionManager();

    void setParentShell(Shell parentShell);

    MongoDocumentEditor getDocumentEditor();

    ImportExportService getImportExportService();

    MigrationExporter getMigrationExporter();

    ReschemaAction getReschemaAction();

    OperationController getOperationController();

    /**
     * Building a field can fail with ParseException2 for the given cell editor key.
     */
    DocumentField2 createField(String cellEditorKey) throws ParseException2;

    FieldValueHandler getFieldValueHandler();
}
