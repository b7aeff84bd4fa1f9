/*
 * Pairs each standard SSL/TLS protocol name with a description. fromProtocol scans the constants
 * and returns the first whose protocol equals the given text exactly, case-sensitive. For example,
 * "TLSv1.2" gives TLSv1_2, while "tlsv1.2" or null gives null.
 */
package t3.utils.connman.client;

public enum TlsVersion {

    SSL("SSL", "Supports some version of SSL; may support other versions."),
    SSLv3("SSLv3", "Supports SSL version 3."),
    TLS("TLS", "Default version. Supports some versions of TLS."),
    TLSv1("TLSv1", "Supports RFC 2246: TLS version 1.0."),
    TLSv1_1("TLSv1.1", "Supports RFC 4346: TLS version 1.1."),
    TLSv1_2("TLSv1.2", "Supports RFC 5246: TLS version 1.2."),
    TLSv1_3("TLSv1.3", "Supports RFC 8446: TLS version 1.3.");

    private final String protocol, description;

    TlsVersion(String protocol, String description) {
        this.protocol = protocol;
        this.description = description;
    }

    public static TlsVersion fromProtocol(String protocol) {
        for (final TlsVersion version : values()) {
            if (version.getProtocol().equals(protocol)) {
                return version;
            }
        }
        return null;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDescription() {
        return description;
    }
}
