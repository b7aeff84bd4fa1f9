/*
 * Field chooser dialog that starts a MongoDB schema scan of the given collection as soon as it is
 * built, with itself as the scan listener. When the scan reports back, the result goes to the
 * display thread and is shown with setDocument unless the scan failed.
 */
package t3.compare.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.FieldChooserDialog;
import t3.utils.schema.SchemaScanListener;
import t3.utils.schema.SchemaScanner;
import t3.utils.scan.docs.SchemaScannerMongoDB;

public class SchemaScanDialog extends FieldChooserDialog implements SchemaScanListener {

    private SchemaScanner scanner = new SchemaScannerMongoDB();

    private final Display display = Display.getDefault();

    public SchemaScanDialog(Shell parent, Connection3 conn, String dbName, String colName) {
        super(parent, null);
        scanner.scan(conn, dbName, colName, 3, this);
    }

    @Override
    public void schemaScanDone(DocumentField2 docKey, boolean isError) {
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            Shell shell = getShell();
            // A null shell does not stop the update; only a shell that exists and is already
            // disposed does.
            if (shell != null && shell.isDisposed()) {
                return;
            }
            if (!isError) {
                setDocument(docKey);
            }
        });
    }
}
