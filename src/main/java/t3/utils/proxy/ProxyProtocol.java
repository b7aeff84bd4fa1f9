/*
 * Proxy protocols with two spellings each: a lowercase name used by toString and fromString, and
 * display text used by getText and fromText.
 */
package t3.utils.proxy;

public enum ProxyProtocol {
    HTTP("http", "HTTP"),
    SOCKS("socks", "SOCKS"),
    NONE("", null);

    private final String name;
    private final String text;

    ProxyProtocol(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * Unknown names map to NONE, so fromString(p.toString()) returns p for all three constants,
     * including NONE's empty name. A null name throws NullPointerException from the switch.
     */
    public static ProxyProtocol fromString(String name) {
        switch (name) {
            case "http":
                return HTTP;
            case "socks":
                return SOCKS;
            default:
                return NONE;
        }
    }

    public String toString() {
        return name;
    }

    public static ProxyProtocol fromText(String text) {
        switch (text) {
            case "HTTP":
                return HTTP;
            case "SOCKS":
                return SOCKS;
            default:
                return NONE;
        }
    }

    public String getText() {
        return text;
    }
}
