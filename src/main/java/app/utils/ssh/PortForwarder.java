package app.utils.ssh;

import java.io.Closeable;

/**
 * A local port that forwards every connection made to it to a remote host and port through an SSH
 * session.
 */
public interface PortForwarder extends Closeable {

    String getRemoteHost();

    int getRemotePort();

    String getLocalHost();

    int getLocalPort();

    boolean isOpen();
}
