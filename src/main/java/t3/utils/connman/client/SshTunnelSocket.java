/*
 * Reroutes a socket through an SSH port forward. connect opens a forwarder to the requested host
 * and port on the SSH session for the stored settings, then connects the wrapped socket to the
 * forwarder's local end instead of the real target. The tunnel field holds the current forwarder.
 * connect, close, stream failures and finalization all close it, and a reconnect closes the
 * previous one first.
 */
package t3.utils.connman.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.ssh.PortForwarder;
import app.utils.ssh.SshException;
import app.utils.ssh.SshSession;

class SshTunnelSocket extends BaseSocket {

    private final Connection2 settings;
    /**
     * Starts as the session class's null forwarder, so close and the failure paths have something
     * to call before any connect.
     */
    private PortForwarder tunnel = SshSession.NULL_PORT_FORWARDER;

    public SshTunnelSocket(Connection2 settings, Socket socket) {
        super(socket);
        this.settings = settings;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        try {
            tunnel.close();
            final InetSocketAddress socketAddress = (InetSocketAddress) endpoint;
            // getHostString gives the name as supplied, without a reverse lookup.
            final String hostname = socketAddress.getHostString();
            final int port = socketAddress.getPort();
            this.tunnel = SshSession.getOrOpenSession(settings).openForwarder(hostname, port);
            Logger.debug("Socket connecting through " + this.tunnel);
            final int localPort = tunnel.getLocalPort();
            final String localHost = tunnel.getLocalHost();
            super.connect(new InetSocketAddress(localHost, localPort), timeout);
        } catch (SshException sshex) {
            Logger.warn(sshex);
            // The tunnel is closed on SSH failure, and the SshException is rethrown as an
            // IOException so callers see an ordinary socket error.
            tunnel.close();
            throw new IOException("Failed to create SSH tunnel: " + sshex.getMessage(), sshex);
        } catch (ClassCastException ccex) {
            Logger.error(ccex);
            throw new IOException("Unsupported connection type: " + ccex.getMessage(), ccex);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // The wrapped socket is closed in finally, so it closes even when closing the tunnel
        // throws.
        try {
            this.tunnel.close();
        } finally {
            super.close();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return super.getInputStream();
        } catch (IOException e) {
            Logger.error(e);
            this.tunnel.close();
            throw e;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            return super.getOutputStream();
        } catch (IOException e) {
            Logger.error(e);
            this.tunnel.close();
            throw e;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            this.tunnel.close();
        } finally {
            super.finalize();
        }
    }

}
