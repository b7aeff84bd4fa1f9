package app.utils.connman;

/**
 * The Class ImportRequest.
 */
public class ImportRequest {
  
  /** The valid. */
  private final boolean valid;
  
  /** The file dialog. */
  private final Connection3 fileDialog;
  
  /**
   * Instantiates a new import request.
   *
   * @param connection the connection
   * @param valid the valid
   * @param fileDialogFile the file dialog file
   */
  public ImportRequest(Connection4 connection, boolean valid, Connection3 fileDialogFile) { 
    // The connection is held as-is; its validity is carried separately in the valid flag.
    this.connection = connection;
    this.valid = valid;
    this.fileDialog = fileDialogFile;
  }

  /** The connection. */
  final Connection4 connection;
  
  /**
   * Checks if is valid.
   *
   * @return true, if is valid
   */
  public boolean isValid() { return valid; }
  
  /**
   * Gets the file dialog.
   *
   * @return the file dialog
   */
  public Connection3 getFileDialog() { return fileDialog; }
  
}
