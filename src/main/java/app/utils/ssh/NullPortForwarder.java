/*
 * A placeholder PortForwarder that is never open: close does nothing, and each host and port
 * getter throws an IllegalStateException carrying the toString text, so a caller that uses it by
 * mistake fails at once.
 */
package app.utils.ssh;

import java.io.IOException;

class NullPortForwarder implements PortForwarder {

    public String getRemoteHost() {
        throw new IllegalStateException(this.toString());
    }

    public int getRemotePort() {
        throw new IllegalStateException(this.toString());
    }

    public String getLocalHost() {
        throw new IllegalStateException(this.toString());
    }

    public int getLocalPort() {
        throw new IllegalStateException(this.toString());
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    public void close() throws IOException {
        // nop
    }

    public String toString() {
        return "NULL_PORT_FORWARDER";
    }
}
