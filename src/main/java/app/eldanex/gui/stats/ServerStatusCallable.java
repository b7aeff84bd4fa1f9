package app.eldanex.gui.stats;

import com.mongodb.MongoInterruptedException;
import com.mongodb.client.MongoDatabase;

import java.util.concurrent.Callable;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.telemetry.TelemetryLogger;

/**
 * Server status callable.
 * <p>
 * This callable will query the database server for server status
 * information. The returned {@code Document} value, if not {@code null}
 * can be used to find useful information about the server's health.
 *
 */
class ServerStatusCallable implements Callable {

    final ServerStatusChartsTab owner;

    /**
     * Constructor.
     *
     * @param owner The server status charts tab.
     */
    ServerStatusCallable(ServerStatusChartsTab owner) {
        this.owner = owner;
    }

    /**
     * Fetch the database server status.
     *
     * @return A {@code Document} containing the results of the server
     * status command or {@code null} if the command failed.
     */
    public Document fetchServerStatus() {
        // serverStatus is an admin command, so it runs against the "admin" database whatever
        // database is selected.
        MongoDatabase db = this.owner.getConnection().getDatabase("admin");
        Document doc = null;
        try {
            doc = db.runCommand(new Document("serverStatus", 1));

            // Success telemetry is logged once; visible then stays true, so later polls skip it.
            if (!this.owner.visible) {
                TelemetryLogger.INSTANCE.logServerStatusChartsSuccessful();
                this.owner.visible = true;
            }
        } catch (MongoInterruptedException e) {
            // Rethrown so cancelling a poll stops it rather than being reported as a failure.
            throw e;
        } catch (Exception e) {
            // Other failures go to the owner and are logged, and null is returned so the caller
            // can skip this sample.
            this.owner.handleError(e);
            Logger.warn(e, "Failed to execute db.runCommand({serverStatus: 1})");
        }
        return doc;
    }

    @Override
    public Object call() throws Exception {
        return fetchServerStatus();
    }
}
