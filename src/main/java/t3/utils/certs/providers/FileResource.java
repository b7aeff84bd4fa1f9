/*
 * Opens a file on disk as a stream source for ResourceCertificateProvider.
 */
package t3.utils.certs.providers;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Stream loaded from the file.
 */
class FileResource implements StreamSource {

    final String path;

    FileResource(final String path)
    {
        this.path = path;
    }

    @Override
    public InputStream openStream() throws Exception
    {
        // A missing file raises FileNotFoundException; the caller must close the stream.
        return new FileInputStream(path);
    }

    @Override
    public String toString()
    {
        return path;
    }
}
