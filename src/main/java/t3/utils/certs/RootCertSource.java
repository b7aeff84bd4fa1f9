/*
 * Names where trusted root certificates come from. Each constant has a fixed string that is used
 * when the choice is written out or read back.
 */
package t3.utils.certs;

public enum RootCertSource {

    @SuppressWarnings("SpellCheckingInspection")
    ACCEPT_ANY("RootCACert:accept_any"), FROM_FILE("RootCACert:from_file"),
    FROM_RESOURCE("RootCACert:from_resource"), FROM_OS("RootCACert:from_os");

    public static final RootCertSource DEFAULT = ACCEPT_ANY;

    private final String serializationString;

    RootCertSource(String serializationString) {
        this.serializationString = serializationString;
    }

    @Override
    public String toString() {
        return serializationString;
    }

    public static RootCertSource fromString(String externalString) {
        for (RootCertSource value : RootCertSource.values()) {
            if (value.serializationString.equals(externalString)) {
                return value;
            }
        }
        // Any unknown string, including null, falls back to DEFAULT, which is ACCEPT_ANY.
        return RootCertSource.DEFAULT;
    }

}
