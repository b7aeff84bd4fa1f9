/*
 * Converts connection lists to and from XML with one shared XStream instance. The list is wrapped
 * in a map under the keys "VERSION" and "connections", so a reader can tell which format version
 * wrote the data.
 */
package app.utils.connman.connections;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.XStreamFactory;

public class ConnectionListXmlCodec {

    private static final int CURRENT_VERSION = 16;
    private static final XStream xstream = XStreamFactory.createXStream();

    public ConnectionListData readConnections (String data) throws IOException {
        Map map = (Map) xstream.fromXML(data);
        // The version falls back to 0 when the key is absent or holds a non-Integer value, so
        // older data without a version tag reads as version 0.
        int version = 0;
        Object raw = map.getOrDefault("VERSION", 0);
        if (raw instanceof Integer) {
            version = (Integer) raw;
        }

        return new ConnectionListData(version, (ArrayList<Object>) map.get("connections"));
    }

    public void writeConnections(Collection<?> connections, OutputStream output) throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        // Writing always stamps the current version, 16, whatever version the list was read with.
        map.put("VERSION", CURRENT_VERSION);
        map.put("connections", new ArrayList<Object>(connections));

        xstream.toXML(map, output);
    }
}
