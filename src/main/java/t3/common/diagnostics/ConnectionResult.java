/*
 * Holds the outcome of one connectivity check: a success with no error and no certificates, or a
 * failure carrying the thrown error and the server certificate chain fetched after it. Instances
 * come only from the two static factories.
 */
package t3.common.diagnostics;

import java.security.cert.Certificate;

class ConnectionResult {

    private final boolean successful;
    private final Throwable error;
    private final Certificate[] certificates;

    private ConnectionResult(final boolean successful, final Throwable error, final Certificate[] certificates) {
        this.successful = successful;
        this.error = error;
        this.certificates = certificates;
    }

    static ConnectionResult success() {
        return new ConnectionResult(true, null, null);
    }

    static ConnectionResult failure(final Throwable error, final Certificate[] certificates) {
        return new ConnectionResult(false, error, certificates);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Null for success results.
     */
    public Certificate[] getCertificateChain() {
        return certificates;
    }
}
