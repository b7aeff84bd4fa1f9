/*
 * Produces sockets that reach their target through an SSH tunnel: each socket comes from the
 * delegate factory and is wrapped in an SshTunnelSocket that carries the same settings. The
 * connecting overloads create such a wrapped socket first and then call connect on it, so the
 * wrapper opens the tunnel rather than the delegate.
 */
package t3.utils.connman.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import app.utils.connman.Connection2;

public class TunnelSocketFactory extends SocketFactory {

    private final Connection2 settings;
    /**
     * Defaults to the platform factory; setDelegate affects only sockets created afterwards.
     */
    private SocketFactory delegate = SocketFactory.getDefault();

    public TunnelSocketFactory(Connection2 settings) {
        this.settings = settings;
    }

    public void setDelegate(SocketFactory s) {
        this.delegate = s;
    }

    private Socket wrap(Socket s) {
        return new SshTunnelSocket(settings, s);
    }

    @Override
    public Socket createSocket() throws IOException {
        return wrap(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket result = createSocket();
        // InetSocketAddress resolves the host here, but the tunnel socket forwards the host string
        // as given.
        result.connect(new InetSocketAddress(host, port));
        return result;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket result = createSocket();
        // a socket can only be bound before it is connected
        result.bind(new InetSocketAddress(localHost, localPort));
        result.connect(new InetSocketAddress(host, port));
        return result;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket result = createSocket();
        result.connect(new InetSocketAddress(host, port));
        return result;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localHost, int localPort) throws IOException {
        // The address is turned into its literal IP text and passed to the String overload, so the
        // tunnel targets that IP rather than a name.
        return createSocket(address.getHostAddress(), port, localHost, localPort);
    }
}
