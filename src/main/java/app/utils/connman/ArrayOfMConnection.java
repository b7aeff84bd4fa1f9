/*
 * Root of a parsed MongoVUE connections document: its connections list holds the MConnection
 * entries, and getConnections converts each of them into a connection object for import.
 */
package app.utils.connman;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.Marker;

class ArrayOfMConnection implements Serializable, Marker {

    public List connections;

    // for xml
    private ArrayOfMConnection() {}

    List getConnections() {

        // A null list yields an empty result rather than an error.
        if (connections != null) {

            return ((List<MConnection>) connections).stream()
                    .map(MConnection::toConnectionInfo)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public String toString() {

        return connections.toString();
    }

}
