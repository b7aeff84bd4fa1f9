package app.eldanex.gui;

import app.utils.export.CopyMode;

/**
 * Holds the parameters of an export: a file name, an exporter and a flag.
 */
class ExportRequest {
  
  /**
   * The file name, exporter and flag are set once at construction and cannot change.
   */
  private final String     fileName;
  private final CopyMode   exporter;
  private final boolean    flag;
  /**
   * The window that created the request, kept with the request but not read here.
   */
  final AppWindow          host;
  
  public ExportRequest(final AppWindow host, String fileName, CopyMode exporter, boolean flag) {
    this.host         = host;
    this.fileName     = fileName;
    this.exporter     = exporter;
    this.flag         = flag;
  }
  
  public boolean isFlagSet() {
    return flag;
  }
  
  public CopyMode getExporter() {
    return exporter;
  }
  
  public String getFileName() {
    return fileName;
  }
  
}
