/*
 * Checked exception for certificate loading failures, created only within this package since both
 * constructors are package-private.
 */
package t3.utils.certs;

public class CertificateLoadException extends Exception
{
    CertificateLoadException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so its stack trace survives.
     */
    CertificateLoadException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
