/*
 * Callback that receives a telemetry event with optional detail document.
 */
package t3.utils.telemetry;

import org.bson.Document;

public interface TelemetryListener {
    void receive(TelemetryEvent event, Document details);
}
