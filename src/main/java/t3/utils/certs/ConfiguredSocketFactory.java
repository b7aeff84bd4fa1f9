/*
 * SSL socket factory that opens each connection through a plain transport socket factory and then
 * layers TLS over it with the wrapped SSL factory, so transport and TLS settings are chosen
 * independently. Each connected variant follows the same path: plain socket, TLS wrap with
 * autoClose set, then the optional SSL parameters. The no-argument variant instead returns a
 * DeferredSslSocket built from the same three pieces. Cipher suite queries are answered by the
 * wrapped SSL factory.
 */
package t3.utils.certs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import t3.utils.connman.client.DeferredSslSocket;

class ConfiguredSocketFactory extends SSLSocketFactory {

    /**
     * The builder that produced this factory, kept next to the settings it resolved to.
     */
    final SslSocketFactoryBuilder builder;
    private final SocketFactory transportFactory;
    private final SSLSocketFactory sslFactory;
    private final SSLParameters sslParameters;

    public ConfiguredSocketFactory(SslSocketFactoryBuilder builder,
                                   SocketFactory transportFactory,
                                   SSLSocketFactory sslFactory,
                                   SSLParameters sslParameters) {
        this.builder = builder;
        this.transportFactory = transportFactory;
        this.sslFactory = sslFactory;
        this.sslParameters = sslParameters;
    }

    /**
     * Connects with the transport factory, then wraps that socket. With autoClose true, closing
     * the returned SSL socket also closes the plain connection.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Create raw socket
        final Socket tcpConnection = transportFactory.createSocket(host, port);

        // Wrap with SSL
        final SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(
                tcpConnection, host, port, true);

        // Set before any I/O, so the parameters (such as the SNI server name) are in place when
        // the handshake runs.
        applyParameters(sslSocket);
        return sslSocket;
    }

    /**
     * Same path as above, but the plain socket is bound to the given local address and port.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        // Create raw socket
        final Socket tcpConnection = transportFactory.createSocket(host, port, localHost, localPort);

        // Wrap with SSL
        final SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(
                tcpConnection, host, port, true);

        applyParameters(sslSocket);
        return sslSocket;
    }

    /**
     * The TLS layer is given the textual IP address rather than a host name, so a server name can
     * come only from the configured parameters.
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // Create raw socket
        final Socket tcpConnection = transportFactory.createSocket(host, port);
        // Wrap with SSL
        final SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(
                tcpConnection, host.getHostAddress(), port, true);
        applyParameters(sslSocket);
        return sslSocket;
    }

    /**
     * Local-bound form of the InetAddress variant; the same IP-string peer name applies.
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
            throws IOException {
        // Create raw socket
        final Socket tcpConnection = transportFactory.createSocket(host, port, localHost, localPort);
        // Wrap with SSL
        final SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(
                tcpConnection, host.getHostAddress(), port, true);
        applyParameters(sslSocket);
        return sslSocket;
    }

    /**
     * Returns an unconnected DeferredSslSocket for callers that connect later. It is handed the
     * transport factory, the SSL factory and the parameters.
     */
    @Override
    public Socket createSocket() throws IOException {
        return new DeferredSslSocket(this.transportFactory, this.sslFactory, this.sslParameters);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return sslFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslFactory.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over a socket the caller has already connected. Here the caller decides whether
     * closing the SSL socket also closes that socket.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        final SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(
                s, host, port, autoClose);
        applyParameters(sslSocket);
        return sslSocket;
    }

    /**
     * Null parameters mean no SNI name was configured, so the socket keeps the SSL factory's
     * defaults.
     */
    private void applyParameters(SSLSocket sslSocket) {
        if (this.sslParameters != null) {
            sslSocket.setSSLParameters(this.sslParameters);
        }
    }
}
