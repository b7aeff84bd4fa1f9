/*
 * Every setter checks the connected flag: before connect it records a lambda in one of two lists,
 * and after connect it forwards to the delegate. connect replays the TCP list on the plain socket
 * before connecting it and replays the SSL list on the SSL socket after wrapping it. After that it
 * installs the SSL socket as the delegate and flips the flag, so later calls go straight through.
 * Before connect, getSSLParameters answers with an empty object rather than any recorded state.
 */
package t3.utils.connman.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.pmw.tinylog.Logger;

/**
 * Collects TCP and SSL socket settings until {@code connect()} is called. Then the plain socket is created
 * from the given {@link SocketFactory}, the collected TCP settings are applied and it is connected; afterwards
 * it is wrapped into an {@link SSLSocket}, the collected SSL settings and the given {@link SSLParameters} are
 * applied, and the SSL socket becomes the delegate of this socket.
 */
public class DeferredSslSocket extends DelegatingSSLSocket {

    /**
     * Produces the plain, unconnected socket that connect configures and connects before any SSL
     * layer exists.
     */
    private final SocketFactory socketFactory;
    private final SSLSocketFactory sslSocketFactory;
    /**
     * Applied after all recorded SSL actions. It may be null, in which case that step is skipped.
     */
    private final SSLParameters sslParameters;
    /**
     * SSL settings recorded before connect, replayed in call order on the new SSLSocket.
     */
    private final List<ThrowingConsumer<SSLSocket, IOException>> sslConfigurers = new ArrayList<>();
    /**
     * TCP settings and bind calls recorded before connect. They are replayed in call order on the
     * plain socket before it connects; bind has to run at that point because a socket cannot be
     * bound once connected.
     */
    private final List<ThrowingConsumer<Socket, IOException>> socketConfigurers = new ArrayList<>();
    /**
     * Switches the setters from recording to forwarding. It is set only after the SSL socket
     * becomes the delegate, so if any step of connect throws, it stays false and the setters keep
     * recording.
     */
    private boolean connected = false;

    public DeferredSslSocket(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, SSLParameters params) {
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.sslParameters = params;
    }

    /**
     * Returns true whatever the state, before connect as well as after close.
     */
    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void connect(SocketAddress address) throws IOException {
        // A timeout of 0 is passed on, which means the overload below connects without a timeout.
        connect(address, 0);
    }

    /**
     * The steps run in a fixed order: create the socket, apply the recorded TCP settings, connect
     * with timeout i (0 meaning none), wrap, apply the recorded SSL settings, apply sslParameters,
     * then install the delegate. The address must be an InetSocketAddress; otherwise the cast
     * throws ClassCastException after the plain socket has already connected.
     */
    @Override
    public void connect(SocketAddress address, int i) throws IOException {
        final Socket socket = socketFactory.createSocket();
        for (final ThrowingConsumer<Socket, IOException> action : socketConfigurers) {
            // A recorded setter that fails surfaces here as the exception of connect, not from the
            // setter call that recorded it.
            action.apply(socket);
        }
        Logger.debug("connecting " + socket + " (" + System.identityHashCode(socket) + ") to " + address);
        socket.connect(address, i);
        final InetSocketAddress socketAddress = (InetSocketAddress) address;
        // The host name and port go to the SSL factory along with the plain socket; autoClose true
        // means closing the SSL socket also closes the plain one.
        final SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, socketAddress.getAddress().getHostName(), socketAddress.getPort(), true);
        // The recorded SSL settings are still applied after this warning.
        if (!sslConfigurers.isEmpty()) {
            Logger.warn("there should be no SSL calls prior to TCP connect");
        }
        for (final ThrowingConsumer<SSLSocket, IOException> action : sslConfigurers) {
            action.apply(sslSocket);
        }
        // These are set after the recorded SSL actions, so any value they carry wins over an
        // earlier recorded value for the same setting.
        if (sslParameters != null) {
            sslSocket.setSSLParameters(sslParameters);
        }
        // The flag flips only after this call, so no setter forwards before a delegate is
        // installed.
        super.setDelegate(sslSocket);
        connected = true;
        Logger.debug("socket " + socket + " (" + System.identityHashCode(socket) + ") is wrapped into SSLSocket@" + sslSocket);
    }

    @Override
    public void setDelegate(SSLSocket socket) {
        super.setDelegate(socket);
    }

    /**
     * Before connect this returns a fresh, empty SSLParameters, not the recorded settings and not
     * the constructor's parameters.
     */
    @Override
    public SSLParameters getSSLParameters() {
        if (connected) {
            return super.getSSLParameters();
        }
        return new SSLParameters();
    }

    @Override
    public void setSSLParameters(SSLParameters params) {
        if (connected) {
            super.setSSLParameters(params);
        } else {
            // The lambda keeps a reference to params, so changes made to that object before
            // connect show up when it is replayed.
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setSSLParameters(params));
        }
    }

    @Override
    public void bind(SocketAddress address) throws IOException {
        if (connected) {
            super.bind(address);
        } else {
            // A recorded bind runs on the plain socket before its connect, in the order it was
            // called relative to the other TCP settings.
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.bind(address));
        }
    }

    @Override
    public void setTcpNoDelay(boolean b) throws SocketException {
        if (connected) {
            super.setTcpNoDelay(b);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setTcpNoDelay(b));
        }
    }

    @Override
    public void setSoLinger(boolean b, int i) throws SocketException {
        if (connected) {
            super.setSoLinger(b, i);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setSoLinger(b, i));
        }
    }

    @Override
    public void setOOBInline(boolean b) throws SocketException {
        if (connected) {
            super.setOOBInline(b);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setOOBInline(b));
        }
    }

    @Override
    public synchronized void setSoTimeout(int i) throws SocketException {
        if (connected) {
            super.setSoTimeout(i);
        } else {
            // synchronized holds this object's lock both when recording and when forwarding.
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setSoTimeout(i));
        }
    }

    @Override
    public synchronized void setSendBufferSize(int i) throws SocketException {
        if (connected) {
            super.setSendBufferSize(i);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setSendBufferSize(i));
        }
    }

    @Override
    public synchronized void setReceiveBufferSize(int i) throws SocketException {
        if (connected) {
            super.setReceiveBufferSize(i);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setReceiveBufferSize(i));
        }
    }

    @Override
    public void setKeepAlive(boolean b) throws SocketException {
        if (connected) {
            super.setKeepAlive(b);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setKeepAlive(b));
        }
    }

    @Override
    public void setTrafficClass(int i) throws SocketException {
        if (connected) {
            super.setTrafficClass(i);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setTrafficClass(i));
        }
    }

    @Override
    public void setReuseAddress(boolean b) throws SocketException {
        if (connected) {
            super.setReuseAddress(b);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setReuseAddress(b));
        }
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        if (connected) {
            super.setPerformancePreferences(connectionTime, latency, bandwidth);
        } else {
            socketConfigurers.add((ThrowingConsumer<Socket, IOException>) socket -> socket.setPerformancePreferences(connectionTime, latency, bandwidth));
        }
    }

    @Override
    public void setEnabledCipherSuites(String[] strings) {
        if (connected) {
            super.setEnabledCipherSuites(strings);
        } else {
            // The array is captured by reference, so any change a caller makes to it before
            // connect is what gets applied.
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setEnabledCipherSuites(strings));
        }
    }

    @Override
    public void setEnabledProtocols(String[] strings) {
        if (connected) {
            super.setEnabledProtocols(strings);
        } else {
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setEnabledProtocols(strings));
        }
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
        if (connected) {
            super.addHandshakeCompletedListener(handshakeCompletedListener);
        } else {
            // Listeners recorded before connect are attached before the delegate is installed, so
            // they are in place before the socket can be used for a handshake.
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.addHandshakeCompletedListener(handshakeCompletedListener));
        }
    }

    @Override
    public void setUseClientMode(boolean b) {
        if (connected) {
            super.setUseClientMode(b);
        } else {
            // Recorded client mode is set before the delegate is exposed, which matters because
            // client mode cannot change once a handshake has begun.
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setUseClientMode(b));
        }
    }

    @Override
    public void setNeedClientAuth(boolean b) {
        if (connected) {
            super.setNeedClientAuth(b);
        } else {
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setNeedClientAuth(b));
        }
    }

    @Override
    public void setWantClientAuth(boolean b) {
        if (connected) {
            super.setWantClientAuth(b);
        } else {
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setWantClientAuth(b));
        }
    }

    @Override
    public void setEnableSessionCreation(boolean b) {
        if (connected) {
            super.setEnableSessionCreation(b);
        } else {
            sslConfigurers.add((ThrowingConsumer<SSLSocket, IOException>) socket -> socket.setEnableSessionCreation(b));
        }
    }
}
