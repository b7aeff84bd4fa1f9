package app.utils.connman;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.FileFilter;
import t3.utils.widgets.FileOpenDialog;

/**
 * Selection listener that lets the user pick a root CA certificate file.
 */
class RootCaBrowseListener extends SelectionAdapter {

  /** The dialog. */
  final CertificateDialog dialog;
  
  /**
   * Instantiates a new root ca browse listener.
   *
   * @param dialog the dialog
   */
  RootCaBrowseListener(CertificateDialog dialog) {
    this.dialog = dialog;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The chosen path is written to the dialog's text field only when the user did not cancel,
    // since a cancelled dialog returns null.
    File file = (new FileOpenDialog(dialog.getShell(), "Select Root CA Certificate File")
            .setFilters(FileFilter.CERTIFICATE_FILES, FileFilter.ALL_FILES)).openFile();
    if (file != null)
      dialog.pathText.setText(file.getAbsolutePath());
  }
}
