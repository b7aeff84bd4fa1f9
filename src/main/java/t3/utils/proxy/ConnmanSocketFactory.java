/*
 * Creates sockets that all go through one java.net.Proxy. The proxy is read from the connection
 * once, when the factory is built, so a later change to that connection's proxy does not reach an
 * existing factory. Every create method starts from createRawSocket. The ones given a remote
 * address then pass the socket to connectSocket, which binds, connects, and closes the socket
 * again if connecting fails.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;

/**
 * Implements a socket factory which creates sockets using the proxy of the given connection.
 */
public class ConnmanSocketFactory extends SocketFactory {

    private final Proxy proxy;

    public ConnmanSocketFactory(Connection2 connection) {
        proxy = connection.toProxy();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The socket is returned unconnected, and the caller connects it and owns closing it.
        return createRawSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return connectSocket(createRawSocket(), new InetSocketAddress(host, port), null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return connectSocket(createRawSocket(), new InetSocketAddress(host, port), new InetSocketAddress(localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return connectSocket(createRawSocket(), new InetSocketAddress(address, port), null);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connectSocket(createRawSocket(), new InetSocketAddress(address, port), new InetSocketAddress(localAddress, localPort));
    }

    private Socket createRawSocket() {
        Socket socket = new Socket(proxy);
        // The identity hash code lets this log line be matched with the later connecting line for
        // the same socket.
        Logger.debug("socket " + socket + " (" + System.identityHashCode(socket) + ") is using " + proxy);
        return socket;
    }

    private static Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress) throws IOException {
        try {
            if (localAddress != null)
                socket.bind(localAddress);
            Logger.debug("connecting " + socket + " (" + System.identityHashCode(socket) + ") to " + remoteAddress);
            // Without a timeout argument, connect blocks until the connection succeeds or fails.
            socket.connect(remoteAddress);
            return socket;
        } catch (IOException | IllegalArgumentException | SecurityException exception) {
            // Closing on failure keeps a half-set-up socket from staying open, and an error while
            // closing is attached to the original exception rather than replacing it.
            try {
                socket.close();
            } catch (IOException suppressed) {
                exception.addSuppressed(suppressed);
            }
            throw exception;
        }
    }

}
