/*
 * Singleton that forwards each named progress milestone as a ProgressEvent to the single listener
 * most recently set.
 */
package t3.utils.events;

public enum EventHub {

  INSTANCE;

  private EventListener listener;

  public void setListener(EventListener listener) {
    this.listener = listener;
  }

  /**
   * setListener must have been called before any mark method, because events are neither queued
   * nor checked.
   */
  private void mark(ProgressEvent event) {
    listener.receive(event);
  }

  public void markBulkUpdate() {
    mark(ProgressEvent.BULK_UPDATE);
  }

  public void markQueryCodeGenerated() {
    mark(ProgressEvent.QUERY_CODE_GENERATED);
  }

  public void markQuerySearchInExecuted() {
    mark(ProgressEvent.SEARCH_IN_EXECUTED);
  }
}
