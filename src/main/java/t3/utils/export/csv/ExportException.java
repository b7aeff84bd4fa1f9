/*
 * Checked export failure that wraps an underlying cause with a message.
 */
package t3.utils.export.csv;

public class ExportException extends Exception {
  public ExportException(String message, Throwable cause) {
    super(message, cause);
  }
}
