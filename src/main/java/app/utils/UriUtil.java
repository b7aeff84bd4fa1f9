package app.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * URI helpers for addresses read from settings: they throw an unchecked exception for text that
 * is not a URI, so the HTTP callers need no checked-exception handling.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /** The URI for the given text (trimmed); IllegalArgumentException when it is not a valid URI. */
    public static URI toUri(String address) {
        if (address == null) {
            throw new IllegalArgumentException("No address given");
        }
        try {
            // Only surrounding whitespace is removed; inner spaces still make the address invalid.
            return new URI(address.trim());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid address: " + address, e);
        }
    }

    public static URI toUri(URL url) {
        try {
            // toURI fails for URLs that are not RFC 2396 compliant, for example ones with
            // unencoded spaces.
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid address: " + url, e);
        }
    }

    /** The URI, or null when the text is null or not a valid URI. */
    public static URI toUriOrNull(String address) {
        try {
            // Unlike toUri, null input gives null instead of an exception.
            return address == null ? null : new URI(address.trim());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Joins a base address and a path with exactly one slash between them. */
    public static URI resolve(String base, String path) {
        String b = base == null ? "" : base.trim();
        String p = path == null ? "" : path.trim();
        if (b.endsWith("/") && p.startsWith("/")) {
            p = p.substring(1);
        } else if (!b.isEmpty() && !p.isEmpty() && !b.endsWith("/") && !p.startsWith("/")) {
            p = "/" + p;
        }
        return toUri(b + p);
    }
}
