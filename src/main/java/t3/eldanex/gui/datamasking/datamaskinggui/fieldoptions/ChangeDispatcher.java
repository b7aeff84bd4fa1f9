/*
 * Receives an event type and an optional payload; the editors shown pass UpdateEventType constants
 * with null.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

public interface ChangeDispatcher {

	void dispatch(Enum eventType, Object payload);

}
