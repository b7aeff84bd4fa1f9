/*
 * Reads certificates from an ordered list of stream sources (files or classpath entries). Each
 * source is read fully as UTF-8, reduced to its PEM blocks by extractPemBlocks, and parsed one
 * certificate at a time with the BouncyCastle certificate factory. getCertificates stops at the
 * first failing source; it throws only if nothing has been found yet, otherwise it returns the
 * partial result.
 */
package t3.utils.certs.providers;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.pmw.tinylog.Logger;

import app.utils.ExceptionMessages;

/**
 * Provider which loads certificates from files of Resource (file or classpath).
 */
final class ResourceCertificateProvider implements CertificateProvider {
    /**
     * Copied from the constructor argument, so later changes to the caller's list do not affect
     * this provider.
     */
    protected final List<StreamSource> sources = new ArrayList<>();

    /**
     * Constructs the provider.
     *
     * @param sources resources with certificates
     */
    public ResourceCertificateProvider(List<StreamSource> sources) {
        this.sources.addAll(sources);
    }

    private List readCertificates(StreamSource streamSource) throws Exception {
        final String certs;
        // The whole source is read into memory so that non-PEM text can be removed before parsing.
        try (InputStream is = streamSource.openStream()) {
            String text = IOUtils.toString(is, StandardCharsets.UTF_8);
            certs = extractPemBlocks(text);
        }

        List certificates = new ArrayList<>();
        try (InputStream is = IOUtils.toInputStream(certs, StandardCharsets.UTF_8);) {
            final BufferedInputStream bis = new BufferedInputStream(is);
            final CertificateFactory cf = new CertificateFactory();
            // The stream wraps an in-memory string, so available() reports the remaining bytes; an
            // empty string skips the loop and gives an empty list.
            while (bis.available() > 0) {
                final Certificate cert = cf.engineGenerateCertificate(bis);
                // A null result is skipped rather than added.
                if (cert != null) {
                    certificates.add(cert);
                }
            }
        }

        return certificates;
    }

    /**
     * Returns the PEM blocks of the string.
     *
     * @param pemText the text
     * @return only the PEM blocks and no other lines
     */
    private String extractPemBlocks(String pemText) {

        // inside is set before a line is added and cleared after, so both the BEGIN and END lines
        // are kept. For "note", "-----BEGIN CERTIFICATE-----", "AB", "-----END CERTIFICATE-----",
        // "tail", the result is the middle three lines.
        List<String> pemLines = new ArrayList<>();
        boolean inside = false;

        // Splitting accepts both Unix and Windows line endings; output lines are always joined
        // with "\n".
        for (String line : pemText.split("\\r?\\n")) {

            if (line.startsWith("-----BEGIN ")) {
                inside = true;
            }

            if (inside) {
                pemLines.add(line);
            }

            if (line.startsWith("-----END ")) {
                inside = false;
            }

        }

        return String.join("\n", pemLines);

    }

    @Override
    public List getCertificates() throws CertificateProviderException {
        List certificates = new ArrayList();

        try {
            // A failure stops the loop, so sources after the failing one are never read.
            for (StreamSource source : sources) {
                try {
                    certificates.addAll(readCertificates(source));
                } catch (Exception e) {
                    // opening a stream source may throw any exception
                    throw new CertificateProviderException(String.format("%s (%s)",
                        ExceptionMessages.describe(e),
                        source.toString()), e);
                }
            }
        } catch (CertificateProviderException e) {
            // Example: source A gives 2 certificates and source B fails, so A's 2 are returned
            // with a warning and any source after B is skipped; if A had failed first, the
            // exception would propagate.
            if (certificates.isEmpty()) {
                throw e;
            }
            Logger.warn(e, "Error reading certificates. Will be choked because {0} certificate(s) have already been found", certificates.size());
        }

        Logger.debug("Found {0} certificates", certificates.size());
        return certificates;
    }
}
