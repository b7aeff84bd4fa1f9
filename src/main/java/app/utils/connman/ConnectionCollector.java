/*
 * Gathers connections from four import providers into one raw list and tags each connection with
 * the provider it came from through setKind.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public final class ConnectionCollector {

    private ConnectionCollector() {
    }

    public static List getAllConnections() {
        List list = new ArrayList<>();

        Stream.of(new ConnectionProvider[]{RoboMongoConnectionSource.getInstance(),
                NoSqlBoosterConfigLoader.getInstance(), MongoVueImportSource.getInstance(),
                MongoCompassConnections.getInstance()}).forEach(source -> {
            // A provider that throws is logged and skipped, so the others still contribute. None
            // of its connections are added, even if it failed partway through tagging.
            try {
                List connections = source.getConnections();
                connections.forEach((Consumer<Connection4>) connection -> connection.setKind(source));
                list.addAll(connections);
            } catch (Exception e) {
                Logger.error(e, "Unexpected error");
            }

        });

        return list;
    }

}
