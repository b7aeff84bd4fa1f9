/*
 * How a connection picks its proxy: the application default, none, or a custom one. Each constant
 * has a lowercase name for toString and fromString, and a description that the config panel's
 * combo displays.
 */
package t3.utils.proxy;

public enum ProxyType {
    DEFAULT("default", "Application default"),
    NONE("none", "Direct/No proxy"),
    CUSTOM("custom", "Custom proxy");

    private final String name;
    private final String description;

    ProxyType(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Anything other than "custom" or "none", "default" included, gives DEFAULT, and a null name
     * throws NullPointerException.
     */
    public static ProxyType fromString(String name) {
        switch (name) {
            case "custom":
                return CUSTOM;
            case "none":
                return NONE;
            default:
                return DEFAULT;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
