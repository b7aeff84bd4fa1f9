package app.utils.shell;

import java.io.IOException;

/**
 * The ShellResource interface is implemented by resources that can be
 * closed.<br>
 */
public interface ShellResource
    {
    /**
     * Close this resource.<br>
     *
     * @throws java.io.IOException if a problem occurs while trying to close this resource
     */
    void close()
            throws IOException;
    }
