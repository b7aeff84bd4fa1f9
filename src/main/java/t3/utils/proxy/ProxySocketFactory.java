/*
 * Socket factory whose sockets use one fixed java.net.Proxy, NO_PROXY by default, and a connect
 * timeout that defaults to 5000. All constructors delegate to the (Proxy, int) one, and the
 * host-and-port constructor builds an HTTP proxy. Create methods with a remote address go through
 * connectTo, which binds when a local address is given and then connects with the timeout.
 */
package t3.utils.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a socket factory which creates sockets using the provided proxy. If no proxy is provided, the created
 * sockets will not use a proxy.
 */
public class ProxySocketFactory extends SocketFactory {
    private static final Logger LOG = LoggerFactory.getLogger(ConnmanSocketFactory.class);

    /**
     * Milliseconds, as Socket.connect takes them, and a value of 0 there means waiting without
     * limit.
     */
    public static final int DEFAULT_TIMEOUT = 5000;

    private Proxy proxy;
    private int timeout;

    public ProxySocketFactory() {
        this(Proxy.NO_PROXY, DEFAULT_TIMEOUT);
    }

    public ProxySocketFactory(String host, int port) {
        this(createHttpProxy(host,port), DEFAULT_TIMEOUT);
    }

    public ProxySocketFactory(Proxy proxy) {
        this(proxy, DEFAULT_TIMEOUT);
    }

    public ProxySocketFactory(int timeout) {
        this(Proxy.NO_PROXY, timeout);
    }

    /**
     * The proxy is not checked here, and a null one makes every later new Socket(proxy) throw
     * IllegalArgumentException.
     */
    public ProxySocketFactory(Proxy proxy, int timeout) {
        this.proxy = proxy;
        this.timeout = timeout;
    }

    @Override
    public Socket createSocket() {
        // The socket is unconnected and the timeout field does not apply to it, so the caller
        // connects it.
        return new Socket(proxy);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return connectTo(new InetSocketAddress(host, port),null);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return connectTo(new InetSocketAddress(host, port), new InetSocketAddress(localHost,localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return connectTo(new InetSocketAddress(address,port), null);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return connectTo(new InetSocketAddress(address,port), new InetSocketAddress(localAddress,localPort));
    }

    private Socket connectTo(InetSocketAddress remoteAddress, InetSocketAddress localAddress) throws IOException {
        Socket socket = new Socket(proxy);
        if (localAddress != null) {
            socket.bind(localAddress);
        }
        LOG.debug("Connecting to {}", remoteAddress);

        // Example: with the default timeout, a remote that does not answer makes connect throw
        // SocketTimeoutException after 5000 ms.
        socket.connect(remoteAddress, timeout);
        return socket;
    }

    private static Proxy createHttpProxy(String host, int port) {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }
}
