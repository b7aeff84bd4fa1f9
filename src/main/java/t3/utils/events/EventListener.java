/*
 * Callback through which EventHub delivers each ProgressEvent.
 */
package t3.utils.events;

public interface EventListener {

  void receive(ProgressEvent event);
}
