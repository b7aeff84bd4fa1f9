/*
 * Serves the CSS text registered in CssInjector.cssMap as the content of a URL, keyed by the URL's
 * full external form.
 */
package t3.utils.gui.popup;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ProtocolStreamHandler extends URLStreamHandler {
    final InjectProtocolFactory owner;

    ProtocolStreamHandler(InjectProtocolFactory owner) {
        this.owner = owner;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        String css = CssInjector.cssMap.get(u.toExternalForm());
        // A URL with no registered text behaves like a missing file.
        if (css == null) {
            throw new FileNotFoundException();
        }
        // The connection is built from the stored CSS string, so nothing is read from disk or
        // network.
        return new StringUrlConnection(u, css);
    }
}
