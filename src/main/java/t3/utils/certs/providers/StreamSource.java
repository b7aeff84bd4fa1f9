/*
 * Opens a fresh input stream for ResourceCertificateProvider to read.
 */
package t3.utils.certs.providers;

import java.io.InputStream;

/**
 * Used by ResourceCertificateProvider
 */
@FunctionalInterface
interface StreamSource {
    /**
     * Declared to throw Exception, so implementations may throw any failure.
     */
    InputStream openStream()
            throws Exception;
}
