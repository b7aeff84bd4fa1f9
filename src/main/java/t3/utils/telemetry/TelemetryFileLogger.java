/*
 * Records telemetry locally. Once initialize registers the enum singleton with the telemetry
 * logger, each received event is stamped with the current time, merged with its details and
 * appended to a fixed file in the user's home directory.
 */
package t3.utils.telemetry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;

import org.apache.commons.io.FileUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

/**
 * Writes every telemetry event as one JSON line to a file in the user's home directory.
 */
public enum TelemetryFileLogger implements TelemetryListener {
    INSTANCE;

    private final Path logFile;

    TelemetryFileLogger() {
        // The path is resolved once, when the enum constant is created.
        logFile = Path.of(System.getProperty("user.home")).resolve("studio3t-telemetry.log");
    }

    public void initialize() {
        TelemetryLogger.INSTANCE.addListener(this);
    }

    @Override
    public void receive(TelemetryEvent event, Document details) {
        // Instant.toString gives an ISO-8601 UTC timestamp; details are merged afterwards, so a
        // details key named time or event replaces these values.
        Document document = new Document().append("time", Instant.now().toString()).append("event", event.toString());
        if (details != null) {
            document.putAll(details);
        }

        writeToFile(document);
    }

    private void writeToFile(Document document) {
        try {
            FileUtils.writeStringToFile(logFile.toFile(), document.toJson() + System.lineSeparator(), StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            // The write error is only logged, so that event is not recorded in the file.
            Logger.error(e);
        }
    }
}
