/*
 * Checked exception used by certificate providers to report that certificates could not be loaded.
 */
package t3.utils.certs.providers;

/**
 * Exception in the certificate provider.
 */
public class CertificateProviderException extends Exception {

    public CertificateProviderException(String message) {
        super(message);
    }

    /**
     * Keeps the original exception as the cause when wrapping lower-level failures.
     */
    public CertificateProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
