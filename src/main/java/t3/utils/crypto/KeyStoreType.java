package t3.utils.crypto;

/**
 * Where the key that encrypts stored passwords comes from: the default key store, opened without
 * asking, or a private key store protected by the user's master password.
 */
public enum KeyStoreType {
    DefaultKeyStore("default"),
    PrivateKeyStore("private");

    private final String key;

    KeyStoreType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // Gives the lower-case key, not the constant name, so fromString accepts both.
        return key;
    }

    /**
     * Inverse of toString; the constant names are accepted too. Anything else is the default key
     * store.
     */
    public static KeyStoreType fromString(String value) {
        for (KeyStoreType type : values()) {
            if (type.key.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // Null and unknown values, misspellings included, fall back to the default store, never to
        // the private one.
        return DefaultKeyStore;
    }
}
