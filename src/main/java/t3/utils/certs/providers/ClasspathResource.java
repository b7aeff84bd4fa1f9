/*
 * Opens a classpath resource through Guava, so a ResourceCertificateProvider can read PEM files
 * bundled with the application.
 */
package t3.utils.certs.providers;

import com.google.common.io.Resources;

import java.io.InputStream;

/**
 * Stream loaded from a classpath resource.
 */
class ClasspathResource implements StreamSource {

    final String path;

    ClasspathResource(final String path)
    {
        this.path = path;
    }

    @Override
    public InputStream openStream() throws Exception
    {
        // Guava's getResource throws IllegalArgumentException when the path is not on the
        // classpath; the caller must close the returned stream.
        return Resources
                .asByteSource(Resources.getResource(path))
                .openStream();
    }

    @Override
    public String toString()
    {
        // Returns the path so that error messages can name the source that failed.
        return path;
    }
}
