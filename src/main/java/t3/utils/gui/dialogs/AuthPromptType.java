package t3.utils.gui.dialogs;

/**
 * What a {@link CredentialsDialog} asks for: it picks the default user name and the label of the
 * secret field.
 */
public enum AuthPromptType {
    /** A database user name and password. */
    USER_AND_PASSWORD,
    /** The SSH tunnel's user name and password. */
    SSH_USER_AND_PASSWORD,
    /** The SSH tunnel's user name and the passphrase of its private key. */
    SSH_PRIVATE_KEY,
    /** The passphrase of a client certificate; no user name is asked. */
    CLIENT_CERTIFICATE,
    /** An AWS access key id and secret access key. */
    MONGODB_AWS,
    /** The Kerberos principal and its password, for a ticket from the local KDC. */
    KERBEROS
}
