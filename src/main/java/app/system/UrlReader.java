package app.system;

import java.io.IOException;
import java.net.URL;

/**
 * Single-method interface turning a URL into a String; AppContext holds the current one.
 */
public interface UrlReader {
    String fetch(URL url) throws IOException;
}
