package app.utils.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * Listens on a free port of the loopback address and forwards each accepted socket to
 * remoteHost:remotePort through a direct-tcpip channel of the session's SSH client.
 */
class LocalPortForwarder implements PortForwarder {

    private final SshSession session;
    private final String remoteHost;
    private final int remotePort;
    private ServerSocket serverSocket;
    private final List<ChannelForwarder> connections = new ArrayList<>();

    LocalPortForwarder(SshSession session, String remoteHost, int remotePort) {
        this.session = session;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    /**
     * Binds the local port on the first call and starts accepting; later calls return the same
     * open forwarder.
     */
    synchronized PortForwarder open() throws IOException {
        if (serverSocket == null) {
            // Port 0 lets the system pick a free port. Binding to loopback accepts only
            // connections from this machine.
            serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // Accepting runs on its own thread, so open returns as soon as the port is bound. The
            // thread starts after serverSocket is set because isOpen reads it.
            new NamedThread(this::acceptLoop, "SSH forwarder " + this).start();
            Logger.debug("SSH: {0} --> OPEN", this);
        }
        return this;
    }

    private void acceptLoop() {
        // The loop ends once the socket is closed or the session is no longer usable. The accept
        // error caused by close() is not logged because isOpen is already false.
        while (isOpen()) {
            try {
                Socket socket = serverSocket.accept();
                // If the channel cannot be opened, forward closes the accepted socket and throws.
                // The loop then goes on with the next connection.
                ChannelForwarder forwarder = forward(session.client, socket, remoteHost, remotePort, null);
                // Guarded because close() may run on another thread while connections are added.
                synchronized (connections) {
                    connections.add(forwarder);
                }
            } catch (IOException e) {
                if (isOpen()) {
                    Logger.warn(e, "SSH forwarder {0} failed to accept a connection", this);
                }
            }
        }
    }

    /**
     * Opens a direct-tcpip channel to host:port and copies data both ways between it and the
     * socket until either side ends; the socket is closed with the channel. A given greeting is
     * written to the socket once the channel is open, before any forwarded data.
     */
    static ChannelForwarder forward(net.schmizz.sshj.SSHClient client, Socket socket, String host, int port, byte[] greeting) throws IOException {
        // Closing the forwarder from either direction also closes the socket.
        ChannelForwarder forwarder = new ChannelForwarder(socket) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    socket.close();
                }
            }
        };
        try {
            forwarder.channel = client.newDirectConnection(host, port);
        } catch (IOException e) {
            // No forwarder owns the socket yet, so it is closed here before rethrowing.
            socket.close();
            throw e;
        }
        if (greeting != null) {
            // The greeting is written before forwarding starts, so the client receives it ahead of
            // any data from the channel.
            socket.getOutputStream().write(greeting);
            socket.getOutputStream().flush();
        }
        forwarder.startForwarding();
        new NamedThread(() -> {
            // One thread per connection copies socket data into the channel.
            byte[] buffer = new byte[65535];
            try {
                InputStream in = socket.getInputStream();
                int n;
                // A read returns -1 at end of stream. Zero-length reads are skipped.
                while ((n = in.read(buffer)) >= 0) {
                    if (n > 0) {
                        // A copy of exactly n bytes is passed on, so the reused buffer itself is
                        // never handed out.
                        forwarder.write(java.util.Arrays.copyOf(buffer, n));
                    }
                }
            } catch (IOException e) {
                Logger.debug(e);
            } finally {
                try {
                    // End of stream or an error closes the forwarder, and with it the socket.
                    forwarder.close();
                } catch (IOException e) {
                    Logger.debug(e);
                }
            }
        }, "soc2chan").start();
        return forwarder;
    }

    @Override
    public String getRemoteHost() {
        return remoteHost;
    }

    @Override
    public int getRemotePort() {
        return remotePort;
    }

    @Override
    public String getLocalHost() {
        // Before open, reports the loopback address the socket will bind to.
        return serverSocket == null ? InetAddress.getLoopbackAddress().getHostAddress() : serverSocket.getInetAddress().getHostAddress();
    }

    @Override
    public int getLocalPort() {
        // -1 means the port is not bound yet.
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    @Override
    public boolean isOpen() {
        return serverSocket != null && !serverSocket.isClosed() && session.isUsable();
    }

    @Override
    public synchronized void close() throws IOException {
        Logger.debug("SSH: {0} --> CLOSE", this);
        if (serverSocket != null) {
            // The server socket is closed first, so no new connection is added while the open ones
            // are closed.
            serverSocket.close();
        }
        synchronized (connections) {
            for (ChannelForwarder forwarder : connections) {
                try {
                    forwarder.close();
                } catch (IOException e) {
                    Logger.debug(e);
                }
            }
            connections.clear();
        }
    }

    @Override
    public String toString() {
        return String.format("%s:%d -> %s", getLocalHost(), getLocalPort(), SshSession.hostPort(remoteHost, remotePort));
    }
}
