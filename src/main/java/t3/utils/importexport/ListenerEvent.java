/*
 * Terminal import events that a listener can react to; ALL matches each of them.
 */
package t3.utils.importexport;

public enum ListenerEvent {
	ON_COMPLETED,
	ON_ABORTED,
	ON_FAILED,
	ALL
}
