/*
 * Runs a small Jetty server on a port the OS picks and routes only /authenticated to
 * AuthCallbackHandler. It shares two futures with that handler: codeFuture, which the handler
 * completes with the received code, and tokenFuture, supplied by the caller, which the handler
 * waits on before answering. The server starts in the constructor, so getRedirectUri works once
 * construction returns.
 */
package t3.common.auth.login;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.http.pathmap.PathSpec;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.PathMappingsHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;

class CallbackServer {
  private static final boolean USE_TLS = false;
  private static final String AUTH_PATH = "/authenticated";

  private final Server server;
  private final int port;
  final CompletableFuture tokenFuture;
  final CompletableFuture codeFuture = new CompletableFuture();

  public CallbackServer(final CompletableFuture tokenFuture) throws Exception {
    this.tokenFuture = tokenFuture;
    this.server = new Server(0);

    // Daemon pool threads keep a running server from holding the JVM open.
    enableDaemon(this.server);

    final ServerConnector connector = new ServerConnector(this.server);
    this.server.addConnector(connector);

    // catches the redirect coming back from the login page
    final PathMappingsHandler handlerList = new PathMappingsHandler();
    handlerList.addMapping(PathSpec.from(AUTH_PATH), new AuthCallbackHandler(this));
    this.server.setHandler(handlerList);

    this.server.start();

    // The port is known only after start binds the connector, because port 0 asks for any free
    // port.
    this.port = ((ServerConnector) this.server.getConnectors()[0]).getLocalPort();
  }

  private static void enableDaemon(final Server server) {
    if (server.getThreadPool() instanceof QueuedThreadPool) {
      ((QueuedThreadPool) server.getThreadPool())
          .setDaemon(true);
    } else {
      Logger.warn("Cannot instruct Jetty server to run as daemon");
    }
  }

  public String getRedirectUri( ) {
    return ((USE_TLS) ? "https" : "http") + "://" + "127.0.0.1" + ":" + this.port + AUTH_PATH;
  }

  public void stop() {
    try {
      this.server.stop();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public CompletableFuture getCodeFuture() {
    return this.codeFuture;
  }

  /**
   * Only the product's own domains, and localhost in development mode, may read the callback response.
   */
  static boolean isAllowedOrigin(final String originString) {
    try {
      final URI origin = new URI(originString);
      final String host = origin.getHost();
      if (host.endsWith(".product.example")) {
        return true;
      }
      if (AppInfo.isDevBuild()) {
        if (host.equals("localhost")) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      Logger.warn(e);
      return false;
    }
  }
}
