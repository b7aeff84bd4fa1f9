package app.cyretor;

/**
 * The command-line options of the MongoDB tools that the program passes.
 */
public enum ToolOption {
    /**
     * The flags are passed to the tools as they stand, and isSet compares them with argument
     * names. Each must match exactly, case included.
     */
    HOST("--host"),
    AUTHENTICATION_DATABASE("--authenticationDatabase"),
    AUTHENTICATION_MECHANISM("--authenticationMechanism"),
    USERNAME("--username"),
    PASSWORD("--password"),
    AWS_SESSION_TOKEN("--awsSessionToken"),
    TLS("--tls"),
    TLS_CA_FILE("--tlsCAFile"),
    TLS_ALLOW_INVALID_CERTIFICATES("--tlsAllowInvalidCertificates"),
    TLS_ALLOW_INVALID_HOSTNAMES("--tlsAllowInvalidHostnames"),
    TLS_CERTIFICATE_KEY_FILE("--tlsCertificateKeyFile"),
    TLS_CERTIFICATE_KEY_FILE_PASSWORD("--tlsCertificateKeyFilePassword"),
    TLS_INSECURE("--tlsInsecure"),
    /**
     * The --ssl options are the older spelling of the --tls options above.
     */
    SSL("--ssl"),
    SSL_CA_FILE("--sslCAFile"),
    SSL_ALLOW_INVALID_CERTIFICATES("--sslAllowInvalidCertificates"),
    SSL_ALLOW_INVALID_HOSTNAMES("--sslAllowInvalidHostnames"),
    SSL_PEM_KEY_FILE("--sslPEMKeyFile"),
    SSL_PEM_KEY_PASSWORD("--sslPEMKeyPassword"),
    DATABASE("--db"),
    COLLECTION("--collection"),
    QUERY_FILE("--queryFile"),
    OUT("--out"),
    ARCHIVE("--archive"),
    GZIP("--gzip"),
    OPLOG("--oplog"),
    DUMP_DB_USERS_AND_ROLES("--dumpDbUsersAndRoles"),
    REPAIR("--repair"),
    FORCE_TABLE_SCAN("--forceTableScan");

    private final String flag;

    ToolOption(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
