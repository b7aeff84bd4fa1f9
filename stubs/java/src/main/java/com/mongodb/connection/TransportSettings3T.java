package com.mongodb.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import com.mongodb.MongoClientSettings;

/**
 * Stand-in for the transport-settings class of a patched MongoDB driver, which took the socket
 * factory the connection must use (proxy, SSH tunnel, TLS). The served driver 5.6.4 has no such
 * class, and its sync client accepts no TransportSettings other than Netty's. This stand-in hands
 * the socket factory on to the driver's real settings: the driver's socket stream takes its
 * sockets from the SSLContext given in its SslSettings, so the factory is handed over through such
 * a context. A TLS factory is used as it is; a plain factory (proxy, SSH tunnel) gets its sockets
 * wrapped in a pass-through SSLSocket, since the driver asks for SSLSocket instances once its
 * SslSettings are enabled. No TLS is added for a plain factory.
 */
public final class TransportSettings3T {

	private final SocketFactory socketFactory;

	public TransportSettings3T(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	public SocketFactory getSocketFactory() {
		return socketFactory;
	}

	/**
	 * Hands the socket factory on to the builder's SslSettings.
	 */
	public void applyTo(MongoClientSettings.Builder builder) {
		if (socketFactory == null) {
			return;
		}
		final SSLSocketFactory sslFactory = socketFactory instanceof SSLSocketFactory
				? (SSLSocketFactory) socketFactory : new PlainSocketFactoryAdapter(socketFactory);
		final SSLContext context = new FactoryContext(sslFactory);
		builder.applyToSslSettings(b -> b.enabled(true).context(context));
	}

	/** An SSLContext whose socket factory is the given one; the rest is the default context's. */
	private static final class FactoryContext extends SSLContext {
		FactoryContext(SSLSocketFactory factory) {
			super(new FactorySpi(factory), null, "TLS");
		}
	}

	private static final class FactorySpi extends SSLContextSpi {
		private final SSLSocketFactory factory;

		FactorySpi(SSLSocketFactory factory) {
			this.factory = factory;
		}

		private static SSLContext defaultContext() {
			try {
				return SSLContext.getDefault();
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * The key managers, trust managers and random source given to init are ignored, so the
		 * factory passed to the constructor is always used.
		 */
		@Override
		protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
		}

		@Override
		protected SSLSocketFactory engineGetSocketFactory() {
			return factory;
		}

		@Override
		protected SSLServerSocketFactory engineGetServerSocketFactory() {
			return defaultContext().getServerSocketFactory();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine() {
			return defaultContext().createSSLEngine();
		}

		@Override
		protected SSLEngine engineCreateSSLEngine(String host, int port) {
			return defaultContext().createSSLEngine(host, port);
		}

		@Override
		protected SSLSessionContext engineGetServerSessionContext() {
			return defaultContext().getServerSessionContext();
		}

		@Override
		protected SSLSessionContext engineGetClientSessionContext() {
			return defaultContext().getClientSessionContext();
		}
	}

	/** Makes a plain socket factory's sockets look like SSLSockets, without adding TLS. */
	private static final class PlainSocketFactoryAdapter extends SSLSocketFactory {
		private final SocketFactory plain;

		PlainSocketFactoryAdapter(SocketFactory plain) {
			this.plain = plain;
		}

		@Override
		public Socket createSocket() throws IOException {
			return new PassThroughSslSocket(plain.createSocket());
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) {
			return new PassThroughSslSocket(s);
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return new PassThroughSslSocket(plain.createSocket(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return new PassThroughSslSocket(plain.createSocket(host, port, localHost, localPort));
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return new PassThroughSslSocket(plain.createSocket(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return new PassThroughSslSocket(plain.createSocket(address, port, localAddress, localPort));
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return new String[0];
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return new String[0];
		}
	}

	/** Passes every socket call to the wrapped plain socket; the TLS calls do nothing. */
	private static final class PassThroughSslSocket extends SSLSocket {
		private final Socket socket;
		private boolean clientMode = true;

		PassThroughSslSocket(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void connect(SocketAddress endpoint) throws IOException {
			socket.connect(endpoint);
		}

		@Override
		public void connect(SocketAddress endpoint, int timeout) throws IOException {
			socket.connect(endpoint, timeout);
		}

		@Override
		public void bind(SocketAddress bindpoint) throws IOException {
			socket.bind(bindpoint);
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		@Override
		public synchronized void close() throws IOException {
			socket.close();
		}

		@Override
		public boolean isConnected() {
			return socket.isConnected();
		}

		@Override
		public boolean isBound() {
			return socket.isBound();
		}

		@Override
		public boolean isClosed() {
			return socket.isClosed();
		}

		@Override
		public void shutdownInput() throws IOException {
			socket.shutdownInput();
		}

		@Override
		public void shutdownOutput() throws IOException {
			socket.shutdownOutput();
		}

		@Override
		public InetAddress getInetAddress() {
			return socket.getInetAddress();
		}

		@Override
		public SocketAddress getRemoteSocketAddress() {
			return socket.getRemoteSocketAddress();
		}

		@Override
		public SocketAddress getLocalSocketAddress() {
			return socket.getLocalSocketAddress();
		}

		@Override
		public int getPort() {
			return socket.getPort();
		}

		@Override
		public void setTcpNoDelay(boolean on) throws SocketException {
			socket.setTcpNoDelay(on);
		}

		@Override
		public void setKeepAlive(boolean on) throws SocketException {
			socket.setKeepAlive(on);
		}

		@Override
		public synchronized void setSoTimeout(int timeout) throws SocketException {
			socket.setSoTimeout(timeout);
		}

		@Override
		public synchronized int getSoTimeout() throws SocketException {
			return socket.getSoTimeout();
		}

		@Override
		public synchronized void setReceiveBufferSize(int size) throws SocketException {
			socket.setReceiveBufferSize(size);
		}

		@Override
		public synchronized void setSendBufferSize(int size) throws SocketException {
			socket.setSendBufferSize(size);
		}

		@Override
		public <T> Socket setOption(java.net.SocketOption<T> name, T value) throws IOException {
			return socket.setOption(name, value);
		}

		@Override
		public String toString() {
			return "PassThroughSslSocket[" + socket + "]";
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return new String[0];
		}

		@Override
		public String[] getEnabledCipherSuites() {
			return new String[0];
		}

		@Override
		public void setEnabledCipherSuites(String[] suites) {
		}

		@Override
		public String[] getSupportedProtocols() {
			return new String[0];
		}

		@Override
		public String[] getEnabledProtocols() {
			return new String[0];
		}

		@Override
		public void setEnabledProtocols(String[] protocols) {
		}

		@Override
		public SSLSession getSession() {
			return null;
		}

		@Override
		public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
		}

		@Override
		public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
		}

		/**
		 * No handshake takes place, so handshake listeners are never called.
		 */
		@Override
		public void startHandshake() {
		}

		@Override
		public void setUseClientMode(boolean mode) {
			clientMode = mode;
		}

		@Override
		public boolean getUseClientMode() {
			return clientMode;
		}

		@Override
		public void setNeedClientAuth(boolean need) {
		}

		@Override
		public boolean getNeedClientAuth() {
			return false;
		}

		@Override
		public void setWantClientAuth(boolean want) {
		}

		@Override
		public boolean getWantClientAuth() {
			return false;
		}

		@Override
		public void setEnableSessionCreation(boolean flag) {
		}

		@Override
		public boolean getEnableSessionCreation() {
			return false;
		}
	}
}
