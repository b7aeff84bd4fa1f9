/*
 * Runs one PKCE authorization-code login. The constructor starts a local callback server, builds
 * the redirect URI, and listens for the code on two paths: the server's code future and the code
 * receiver's listener. The first path to complete authFuture with an AuthSession wins, and later
 * completions have no effect. startLogin then opens the browser, and callers read the outcome from
 * getAuthFuture.
 */
package t3.common.auth.login;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.account.AccessGrant;
import t3.common.account.AccountDetails;
import t3.common.account.AuthSession;
import t3.common.account.CloudAuthConfig;
import t3.common.account.CodeCompletion;
import t3.common.account.CodeReceiver;
import t3.common.account.TokenExchanger;
import app.utils.AppInfo;

public class OAuthLoginFlow {
  private final CloudAuthConfig config;
  /**
   * Completed with an AuthSession on success, or exceptionally when the callback-path exchange
   * fails; the callback server sees only its mapping to AccountDetails.
   */
  private final CompletableFuture authFuture = new CompletableFuture<>();
  /**
   * There is one verifier per flow: startLogin sends its challenge and every exchange sends the
   * verifier, so both must come from this instance.
   */
  private final PkceChallenge pkce = PkceChallenge.generate();
  private final String redirectUri;

  public OAuthLoginFlow(final CloudAuthConfig config,
                        final String callbackUrlTemplate,
                        final CodeReceiver codeReceiver) throws Exception {
    this.config = config;

    final CallbackServer server = new CallbackServer(authFuture
        .thenApply((Function<AuthSession, AccountDetails>) AuthSession::getAccountDetails));
    // The template gets the local callback address and the app version added as query parameters;
    // this same string goes on the authorize request and on the token exchange.
    this.redirectUri =
        new URIBuilder(callbackUrlTemplate)
            .addParameter("s3t_callback", server.getRedirectUri())
            .addParameter("s3t_version", AppInfo.getInstance().getVersion())
            .build().toString()
    ;

    // code delivered to the local callback server
    server.getCodeFuture().whenComplete((code, e) -> {
      if (e != null) {
        Logger.warn(e);
        authFuture.completeExceptionally((Throwable) e);
      } else {
        try {
          // This runs on the thread that completed the code future, the callback request thread,
          // so the handler's wait on the token future ends when this returns.
          authFuture.complete(exchangeCode((String) code));
        } catch (Exception e1) {
          Logger.warn(e1);
          authFuture.completeExceptionally(e1);
        }
      }
    });

    final ExecutorService service = Executors.newSingleThreadExecutor(r -> {
      final Thread thread = new Thread(r);
      thread.setDaemon(true);
      return thread;
    });
    // Shuts the executor down once the flow ends either way.
    authFuture.whenComplete((result, throwable) -> service.shutdown());
    // code delivered through the code receiver
    codeReceiver.addCodeListener((Consumer<CodeCompletion>) completion -> {
      // Codes that arrive after the flow has ended are skipped.
      if (authFuture.isDone()) {
        return;
      }

      // The exchange runs on the single daemon thread so the listener returns at once. A failure
      // is reported only to the completion and leaves authFuture open for a later code.
      service.submit(() -> {
        try {
          authFuture.complete(exchangeCode(completion.getCode()));
          completion.succeed(null);
        } catch (Exception e) {
          Logger.warn(e);
          completion.fail(e);
        }
      });
    });
  }

  private AuthSession exchangeCode(final String code) throws IOException {
    final TokenExchanger exchanger = new TokenExchanger(this.config);
    // The redirect URI must match the one sent on the authorize request, and the verifier must
    // belong to the challenge sent there.
    final AccessGrant grant = exchanger.requestTokens(this.pkce.getVerifier(), this.redirectUri, code);
    final AccountDetails details = exchanger.fetchAccountDetails(grant.getAccessToken());

    return new AuthSession(details, grant);
  }

  public void startLogin() throws Exception {
    final String authorizeUrl =
        new URIBuilder("https://" + this.config.getDomain() + "/authorize")
            .addParameter("audience", this.config.getAudience())
            .addParameter("scope", "openid profile email offline_access") // offline_access requests a refresh token
            .addParameter("response_type", "code")
            .addParameter("client_id", this.config.getClientId())
            .addParameter("identity_provider", this.config.getIdentityProvider())
            .addParameter("code_challenge", this.pkce.getChallenge())
            .addParameter("code_challenge_method", "S256")
            .addParameter("redirect_uri", this.redirectUri)
            .toString()
    ;

    new BrowserLauncher().openUrl(authorizeUrl);
  }

  public CompletableFuture getAuthFuture() {
    return this.authFuture;
  }
}
