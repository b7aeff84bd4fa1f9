/*
 * Callback pair for reacting when a page opens and when it closes.
 */
package t3.utils.export.connection;

public interface PageListener {
  void onOpen();

  void onClose();
}
