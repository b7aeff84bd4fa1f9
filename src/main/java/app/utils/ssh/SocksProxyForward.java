package app.utils.ssh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.schmizz.sshj.SSHClient;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * A SOCKS5 proxy (no authentication, CONNECT only) on a free port of the loopback address; each
 * CONNECT is carried out through a direct-tcpip channel of the SSH client. The shell is pointed at
 * it so it can reach the servers behind the SSH host.
 */
public class SocksProxyForward {

    private final SSHClient client;
    private final ServerSocket serverSocket;
    private final List<ChannelForwarder> connections = new ArrayList<>();

    public SocksProxyForward(SSHClient client) throws IOException {
        this.client = client;
        // Bound in the constructor, so the port is valid right away. Port 0 takes a free port on
        // loopback only.
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public String getLocalHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public boolean isClosed() {
        // A disconnected SSH client also counts as closed, which ends serve.
        return serverSocket.isClosed() || !client.isConnected();
    }

    /**
     * Accepts clients until the proxy is closed; each one is handled on its own thread.
     */
    public void serve() throws IOException {
        while (!isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // An accept failure after close is the normal way out. Any other failure goes to
                // the caller.
                if (isClosed()) {
                    return;
                }
                throw e;
            }
            // Each client gets its own thread, so a slow handshake does not hold up the others.
            new NamedThread(() -> handle(socket), "SOCKS " + socket.getRemoteSocketAddress()).start();
        }
    }

    private void handle(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // greeting: version, number of methods, methods
            if (in.readUnsignedByte() != 5) {
                throw new IOException("not a SOCKS5 client");
            }
            int methods = in.readUnsignedByte();
            // The offered methods are read and ignored. The answer is always method 0, no
            // authentication.
            in.readFully(new byte[methods]);
            out.write(new byte[]{5, 0}); // no authentication
            out.flush();
            // request: version, command, reserved, address type, address, port
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            String host;
            switch (addressType) {
                // Address type 1 is 4 IPv4 bytes, 3 is a length-prefixed host name, and 4 is 16
                // IPv6 bytes.
                case 1: {
                    byte[] addr = new byte[4];
                    in.readFully(addr);
                    host = InetAddress.getByAddress(addr).getHostAddress();
                    break;
                }
                case 3: {
                    // One unsigned length byte, so names are at most 255 bytes.
                    byte[] name = new byte[in.readUnsignedByte()];
                    in.readFully(name);
                    host = new String(name, StandardCharsets.US_ASCII);
                    break;
                }
                case 4: {
                    byte[] addr = new byte[16];
                    in.readFully(addr);
                    host = InetAddress.getByAddress(addr).getHostAddress();
                    break;
                }
                default:
                    // Status 8: address type not supported.
                    reply(out, 8);
                    socket.close();
                    return;
            }
            // Two bytes, big-endian, 0 to 65535. Read before the command check, so the whole
            // request is consumed.
            int port = in.readUnsignedShort();
            if (command != 1) {
                reply(out, 7); // command not supported
                socket.close();
                return;
            }
            ChannelForwarder forwarder;
            try {
                // The success reply is sent by forward only after the channel has opened, so the
                // client sees success only when the target is reachable.
                forwarder = LocalPortForwarder.forward(client, socket, host, port, REPLY_SUCCEEDED);
            } catch (IOException e) {
                Logger.debug(e, "SOCKS: cannot reach {0}:{1}", host, port);
                reply(out, 5); // connection refused
                socket.close();
                return;
            }
            synchronized (connections) {
                connections.add(forwarder);
            }
        } catch (IOException e) {
            Logger.debug(e);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The reply for a successful CONNECT. reply() sends the same form with another status.
     */
    private static final byte[] REPLY_SUCCEEDED = {5, 0, 0, 1, 0, 0, 0, 0, 0, 0};

    private static void reply(OutputStream out, int status) throws IOException {
        out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    public void close() throws IOException {
        // The server socket is closed first, so serve stops adding connections.
        serverSocket.close();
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
        return "SOCKS proxy " + getLocalHost() + ":" + getLocalPort();
    }
}
