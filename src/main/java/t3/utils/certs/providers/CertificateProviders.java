package t3.utils.certs.providers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableObject;
import org.pmw.tinylog.Logger;

import app.utils.ExceptionMessages;
import app.utils.Platform2;

/**
 * Provider of well known certificates.
 *
 */
public class CertificateProviders {

    /**
     * Cached default implementation of CertificateProvider.
     */
    public static CertificateProvider defaultProvider = cached(platformProvider());

    /**
     * Returns provider which loads certificates from PEM files.
     *
     * @param paths file paths to the files with certificates
     * @return ResourceCertificateProvider
     */
    public static CertificateProvider fromFiles(String... paths) {
        // List.of rejects null paths with a NullPointerException.
        return fromFileList(java.util.List.of(paths));
    }

    /**
     * Returns provider which loads certificates from PEM files.
     *
     * @param paths file paths to the files with certificates
     * @return ResourceCertificateProvider
     */
    public static CertificateProvider fromFileList(List<String> paths) {

        // Raw cast because the list elements are FileResource while the constructor takes
        // StreamSource.
        List sources = (List) paths.stream()
                .map(p -> new FileResource(p))
                .collect(Collectors.toList());

        return new ResourceCertificateProvider(sources);
    }

    /**
     * Returns provider which loads certificates from PEM files using the
     * classpath.
     *
     * @param paths classpath paths to the files with certificates
     * @return ResourceCertificateProvider
     */
    public static CertificateProvider fromClasspath(String... paths) {
        return fromClasspathList(java.util.List.of(paths));
    }

    /**
     * Returns provider which loads certificates from PEM files using the
     * classpath.
     *
     * @param paths classpath paths to the files with certificates
     * @return ResourceCertificateProvider
     */
    public static CertificateProvider fromClasspathList(List<String> paths) {

        List sources = (List) paths.stream()
                .map(p -> new ClasspathResource(p))
                .collect(Collectors.toList());

        return new ResourceCertificateProvider(sources);
    }

    /**
     * Returns OS-specific implementation of CertificateProvider.
     *
     * @return provider combining the providers of the current platform
     */
    public static CertificateProvider platformProvider() {

        List providers;
        // TrustManagerCertificateProvider comes first on every platform; the platform-specific
        // stores add to it.
        if (Platform2.isMac())
            providers = List.of(
                new TrustManagerCertificateProvider(),
                new MacOSXKeyStoreCertificateProvider(),
                new MacOSXSystemCertificateProvider()
            );
        else if (Platform2.isWindows())
            providers = List.of(
                new TrustManagerCertificateProvider(),
                new WindowsCertificateProvider()
            );
        else
            providers = List.of(
                new TrustManagerCertificateProvider(),
                new LinuxCertificateProvider()
            );

        // Providers are run lazily on each call, so nothing is loaded until getCertificates is
        // invoked.
        return () -> collectCertificates(providers);
    }


    // helpers:
    /**
     * Collects certificates from the list of providers.
     *
     * Ignores errors in providers unless all providers throw exception.
     *
     * @param providers list of providers
     * @return certificates from non-erroneous providers
     * @throws CertificateProviderException if all providers fail with
     * some exception
     */
    private static List collectCertificates(
        List<CertificateProvider> providers)
        throws CertificateProviderException {

        List certificates = new ArrayList();
        List<CertificateProviderException> errors = new ArrayList<>();

        for (CertificateProvider p : providers) {
            try {
                certificates.addAll(p.getCertificates());

            } catch (CertificateProviderException e) {
                // Every failure, checked or not, is logged and recorded so that the other
                // providers still run.
                Logger.warn(e);
                errors.add(e);

            } catch (Exception e) {
                Logger.warn(e);
                errors.add(new CertificateProviderException(ExceptionMessages.describe(e), e));

            }
        }

        // all providers failed => same as CertificateProvider#getCertificates()
        if (certificates.isEmpty() && !errors.isEmpty()) {
            // Also reached when a provider returns an empty list while another one fails.
            throw combineErrors(errors);
        }

        // return distinct certificates
        return (List) certificates.stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Converts list of errors to one CertificateProviderException.
     *
     * @param errors list of errors
     * @return CertificateProviderException
     */
    private static CertificateProviderException combineErrors(List<CertificateProviderException> errors) {
        // Guard only; collectCertificates calls this only with a non-empty list.
        if (errors.isEmpty())
            throw new IllegalArgumentException("No errors");

        // A single error is passed through unchanged so its cause chain is kept.
        if (errors.size() == 1)
            return errors.get(0);

        // Several errors are merged by message only; their causes are dropped.
        return new CertificateProviderException("no certificates found, multiple errors:\n"
                + errors.stream()
                .map(e -> e.getMessage())
                .collect(Collectors.joining("\n\n")));
    }

    /**
     * Returns cached CertificateProvider.
     *
     * @param provider provider to cache
     * @return cached CertificateProvider
     */
    private static CertificateProvider cached(CertificateProvider provider) {
        MutableObject<List> certificates = new MutableObject<>();

        return () -> {
            // Not synchronized, so concurrent first calls may load twice. A failure caches
            // nothing, so the next call tries again.
            if (certificates.getValue() == null)
                certificates.setValue(List.copyOf(provider.getCertificates()));

            return certificates.getValue();
        };
    }
}
