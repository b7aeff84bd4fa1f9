/*
 * Local HTTP server on a fixed localhost port that receives the identity provider's browser
 * redirect. The constructor maps CallbackHandler2 to the redirect path and sets ErrorPageHandler
 * for errors, but nothing listens yet. start takes the process-wide port lock and then starts
 * Jetty; stop stops Jetty and releases the lock. start and stop must run on the same thread,
 * because only the thread holding the lock can unlock it.
 */
package t3.common.net.oidc.server;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

public class LocalAuthServer {
	/**
	 * Static, so all instances in the process share one lock, and only one started server holds
	 * the port at a time.
	 */
	public static final PortLock portLock = new PortLock();

	private final int port;
	private final Server server;
	private final PathMappingsHandler pathHandler;

	/**
	 * The redirect URI is built from this fixed base, not from the port field.
	 */
	private final String baseUrl = "http://localhost:27097";
	private final String redirectPath = "/redirect";
	private final String successPath = "/success";
	private final String failurePath = "/failure";
	private final CallbackHandler2 authResponse;

	public LocalAuthServer(int port) {
		this.port = port;

		QueuedThreadPool threadPool = createThreadPool();
		this.server = new Server(threadPool);

		ServerConnector connector = new ServerConnector(server);
		connector.setPort(port);
		server.addConnector(connector);

		this.pathHandler = new PathMappingsHandler();
		this.server.setHandler(pathHandler);

		this.useErrorHandler(new ErrorPageHandler());

		// getResponseFuture returns the future of this one handler.
		authResponse = registerCallbackHandler();
	}

	public CallbackHandler2 registerCallbackHandler() {
		SuccessUrlBuilder success = new SuccessUrlBuilder()
				.withStatus("success")
				.withType("oidc");
		SuccessUrlBuilder failure = new SuccessUrlBuilder()
				.withStatus("failure")
				.withType("oidc");
		CallbackHandler2 handler = new CallbackHandler2(success, failure);
		mapPath(PathSpec.from(redirectPath), handler);

		return handler;
	}

	protected QueuedThreadPool createThreadPool() {
		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setName(AppInfo.getName() + ": Authorization Server");
		// Daemon threads keep the server from holding the JVM open.
		threadPool.setDaemon(true);
		return threadPool;
	}

	public void mapPath(PathSpec pathSpec, Handler handler) {
		this.pathHandler.addMapping(pathSpec, handler);
	}

	public void useErrorHandler(Request.Handler errorHandler) {
		this.server.setErrorHandler(errorHandler);
	}

	public void start() throws Exception {
		Logger.warn("AuthorizationServer: Try Lock Port 27097: " + Thread.currentThread().getName());
		// Waits up to five minutes for another flow to release the port; on timeout nothing is
		// started.
		if (portLock.tryLock(5, TimeUnit.MINUTES)) {
			Logger.warn("AuthorizationServer: Lock Acquired 27097: " + Thread.currentThread().getName());
			this.server.start();
			// Jetty also stops the server when the JVM shuts down.
			this.server.setStopAtShutdown(true);
		} else {
			Logger.warn("AuthorizationServer: Lock Not Acquired 27097: " + Thread.currentThread().getName());
			throw new RuntimeException("Didn't manage to start the server on port: " + port);
		}

	}

	public CompletableFuture getResponseFuture() {
		return authResponse.getResponseFuture();
	}

	public String getRedirectUri() {
		return baseUrl + redirectPath;
	}

	public void stop() {
		try {
			if (this.server.isRunning())
				this.server.stop();
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			Logger.warn("AuthorizationServer: Unlock If Locked 27097: " + Thread.currentThread().getName());
			// Runs even if stopping Jetty fails; on a thread that doesn't hold the lock it does
			// nothing.
			portLock.unlockIfHeld();
		}
	}
}
