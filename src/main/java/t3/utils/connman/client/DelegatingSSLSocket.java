/*
 * Wraps another SSLSocket and forwards every overridden socket and TLS call to it, so a subclass
 * can hand out a socket whose real connection is set or replaced later. The target lives in one
 * mutable field, set through the constructor or setDelegate. Each forwarded call reads the field
 * via getDelegate, which throws IllegalStateException while it is unset, so setDelegate must run
 * before first use. close is the only override that tolerates an unset target. SSLSocket methods
 * not overridden here run against this object's own unconnected socket state rather than the
 * delegate.
 */
package t3.utils.connman.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class DelegatingSSLSocket extends SSLSocket {

    /**
     * The wrapped socket, null until set. It is protected, so subclasses may read it directly and
     * skip the null check in getDelegate.
     */
    protected SSLSocket delegate;

    /**
     * Leaves the delegate null, so a subclass using this constructor must call setDelegate before
     * any forwarded method other than close.
     */
    protected DelegatingSSLSocket() {
        this(null);
    }

    /**
     * Null is accepted here too and gives the same unset state as the no-arg constructor.
     */
    protected DelegatingSSLSocket(SSLSocket socket) {
        setDelegate(socket);
    }

    /**
     * Public and unsynchronized, so the target can be swapped at any time. The previously held
     * socket is not closed or otherwise touched, and calls already in progress continue on it.
     */
    public void setDelegate(SSLSocket socket) {
        this.delegate = socket;
    }

    /**
     * Single gate for all forwarding: returns the current field value, or fails fast with
     * IllegalStateException instead of a NullPointerException deep inside a call.
     */
    private SSLSocket getDelegate() {

        if (delegate != null) {
            return delegate;
        }

        throw new IllegalStateException("SSL socket has not been set");
    }

    @Override
    public SSLSession getHandshakeSession() {
        return getDelegate().getHandshakeSession();
    }

    @Override
    public SSLParameters getSSLParameters() {
        return getDelegate().getSSLParameters();
    }

    @Override
    public void setSSLParameters(SSLParameters params) {
        // Parameters go to the delegate unchanged, so getSSLParameters afterwards reports the
        // delegate's view.
        getDelegate().setSSLParameters(params);
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        // Connecting happens on the delegate, so isConnected and the address getters below reflect
        // it, not this wrapper's inherited socket state.
        getDelegate().connect(endpoint);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        getDelegate().connect(endpoint, timeout);
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException {
        getDelegate().bind(bindpoint);
    }

    @Override
    public InetAddress getInetAddress() {
        return getDelegate().getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return getDelegate().getLocalAddress();
    }

    @Override
    public int getPort() {
        return getDelegate().getPort();
    }

    @Override
    public int getLocalPort() {
        return getDelegate().getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return getDelegate().getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return getDelegate().getLocalSocketAddress();
    }

    @Override
    public SocketChannel getChannel() {
        return getDelegate().getChannel();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The returned streams belong to the delegate, so reads and writes go straight to it. A
        // later setDelegate does not redirect streams already handed out.
        return getDelegate().getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return getDelegate().getOutputStream();
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        getDelegate().setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return getDelegate().getTcpNoDelay();
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException {
        getDelegate().setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException {
        return getDelegate().getSoLinger();
    }

    @Override
    public void sendUrgentData(int value) throws IOException {
        getDelegate().sendUrgentData(value);
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException {
        getDelegate().setOOBInline(on);
    }

    @Override
    public boolean getOOBInline() throws SocketException {
        return getDelegate().getOOBInline();
    }

    /**
     * These option methods synchronize on the wrapper, not the delegate. They serialize against
     * each other and close, but not against calls made directly on the delegate.
     */
    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        getDelegate().setSoTimeout(timeout);
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return getDelegate().getSoTimeout();
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        getDelegate().setSendBufferSize(size);
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return getDelegate().getSendBufferSize();
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        getDelegate().setReceiveBufferSize(size);
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return getDelegate().getReceiveBufferSize();
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        getDelegate().setKeepAlive(on);
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return getDelegate().getKeepAlive();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException {
        getDelegate().setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return getDelegate().getTrafficClass();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException {
        getDelegate().setReuseAddress(on);
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return getDelegate().getReuseAddress();
    }

    @Override
    public synchronized void close() throws IOException {
        // Checks the field directly, so closing a wrapper whose delegate was never set is a silent
        // no-op instead of the IllegalStateException every other forwarded call raises.
        if (delegate != null) {
            getDelegate().close();
        }
    }

    @Override
    public void shutdownInput() throws IOException {
        getDelegate().shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        getDelegate().shutdownOutput();
    }

    @Override
    public String toString() {
        // Unlike close, this still goes through getDelegate, so printing or logging an unset
        // wrapper throws IllegalStateException. When a delegate is set, the text is the delegate's
        // own.
        return getDelegate().toString();
    }

    @Override
    public boolean isConnected() {
        return getDelegate().isConnected();
    }

    @Override
    public boolean isBound() {
        return getDelegate().isBound();
    }

    @Override
    public boolean isClosed() {
        return getDelegate().isClosed();
    }

    @Override
    public boolean isInputShutdown() {
        return getDelegate().isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return getDelegate().isOutputShutdown();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        getDelegate().setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return getDelegate().getSupportedCipherSuites();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return getDelegate().getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        getDelegate().setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedProtocols() {
        return getDelegate().getSupportedProtocols();
    }

    @Override
    public String[] getEnabledProtocols() {
        return getDelegate().getEnabledProtocols();
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        getDelegate().setEnabledProtocols(protocols);
    }

    @Override
    public SSLSession getSession() {
        return getDelegate().getSession();
    }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        // Listeners are registered on the delegate, so completed-handshake events are raised by it
        // and report the delegate as their socket, not this wrapper.
        getDelegate().addHandshakeCompletedListener(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        getDelegate().removeHandshakeCompletedListener(listener);
    }

    @Override
    public void startHandshake() throws IOException {
        // The handshake runs on the delegate, so connect, setUseClientMode and the cipher or
        // protocol choices forwarded above must already have been applied to that same socket.
        getDelegate().startHandshake();
    }

    @Override
    public void setUseClientMode(boolean mode) {
        getDelegate().setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode() {
        return getDelegate().getUseClientMode();
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        getDelegate().setNeedClientAuth(need);
    }

    @Override
    public boolean getNeedClientAuth() {
        return getDelegate().getNeedClientAuth();
    }

    @Override
    public void setWantClientAuth(boolean want) {
        getDelegate().setWantClientAuth(want);
    }

    @Override
    public boolean getWantClientAuth() {
        return getDelegate().getWantClientAuth();
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        getDelegate().setEnableSessionCreation(flag);
    }

    @Override
    public boolean getEnableSessionCreation() {
        return getDelegate().getEnableSessionCreation();
    }

}
