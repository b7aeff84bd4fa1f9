/*
 * Runs one license-server connectivity check under a given proxy configuration on a background
 * task and publishes its ConnectionResult through a future. runCheck starts the work, and
 * getResult may be called only once that future is done.
 */
package t3.common.diagnostics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import t3.common.account.LicenseServerSettings;
import t3.common.auth.proxy.ConnectionSettings;
import t3.common.licensing.client.LicenseApiClient;
import app.utils.FutureUtils;
import app.utils.UriUtil;
import t3.utils.certs.CertificateUtils;
import app.utils.settings.ProxySettings;

class ConnectionTest {

    private final ProxySettings settings;
    private final CompletableFuture future;
    
    public ConnectionTest(final ProxySettings settings) {
        this.settings = settings;
        this.future = new CompletableFuture();
    }

    public CompletableFuture getFuture() {
        return future;
    }

    /**
     * Throws IllegalStateException until runCheck's task has completed the future; an execution
     * failure is rethrown as its cause wrapped in a RuntimeException.
     */
    public ConnectionResult getResult() {
        if (future.isDone()) {
            try {
                return (ConnectionResult) future.get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e.getCause());
            }
        }
        throw new IllegalStateException("Result is not ready yet");
    }

    public ProxySettings getSettings() {
        return settings;
    }
    
    void runCheck() {
        final URL apiUrl;
        try {
            // The API URL is resolved on the calling thread, so a malformed URL fails runCheck
            // itself rather than the background task.
            apiUrl = UriUtil.toUri(LicenseServerSettings.INSTANCE.getLicensePortalApiUrl()).toURL();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        FutureUtils.addSuccessCallback(FutureUtils.supplyAsync(() -> {
            try {
                new LicenseApiClient(ConnectionSettings.from(settings)).checkConnectivity(30_000);
            } catch (Exception e) {
                // Any exception from the check becomes a failure result; the server certificates
                // are then fetched through the same proxy so the report can show the chain.
                return ConnectionResult.failure(e, CertificateUtils.fetchServerCertificates(apiUrl, ConnectionSettings.from(settings).getProxy()));
            }
            return ConnectionResult.success();
        }, "License Manager connectivity check"), future::complete);
    }
}
