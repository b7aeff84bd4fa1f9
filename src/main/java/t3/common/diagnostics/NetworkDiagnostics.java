package t3.common.diagnostics;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.auth.proxy.ProxyMode;
import t3.utils.proxy.ProxyParameters;
import t3.utils.ai.passwords.EncryptedString;
import app.utils.settings.ProxySettings;

/**
 * Entry point that runs every proxy variant at once and collects the outcomes into one report.
 */
public class NetworkDiagnostics {

    /**
     * All checks are started before any of them is awaited, so they run in parallel. The returned
     * future completes with a DiagnosticReport only after all of them have finished.
     */
    public static CompletableFuture runAllChecks() {
        final List<ConnectionTest> connectionTests = buildTestSettings().stream()
                .map(settings -> {
                    final ConnectionTest test = new ConnectionTest(settings);
                    test.runCheck();
                    return test;
                }).toList();

        // The report is built only inside thenApply, after allOf completes, which guarantees that
        // getResult on each test will not throw.
        return CompletableFuture.allOf(connectionTests.stream().map(ConnectionTest::getFuture).toArray(CompletableFuture[]::new))
                .thenApply(v -> new DiagnosticReport(connectionTests));
    }

    /**
     * Every variant reuses the current host, protocol and port, so only the flags, mode and
     * credentials differ. The list order fixes the "Test N" numbering in the report, so reordering
     * it renumbers the output.
     */
    private static List<ProxySettings> buildTestSettings() {
        // Seven variations of the proxy settings are tested; the first one mirrors the current configuration

        final t3.utils.settings.ProxySettings currentT3Settings = t3.utils.settings.ProxySettings.getInstance();
        // The parameters are built once and shared by all seven settings objects.
        final ProxyParameters currentT3Parameters = new ProxyParameters(currentT3Settings.getProxyProtocol(), currentT3Settings.getProxyHost(), currentT3Settings.getProxyPort());

        //// Case 1: Use the stored emSettings parameters
        final ProxySettings cleanClient = new ProxySettings();
        cleanClient.setProxyServer(currentT3Parameters);
        cleanClient.setProxyEnabled(currentT3Settings.isProxyEnabled());
        // Case 1 copies the stored mode but always forces the separate license-manager config on,
        // so that the mode actually takes effect.
        cleanClient.setUseDifferentProxyConfigForLicenseManager(true);
        cleanClient.getProxyConfigForLicenseManager().setMode(currentT3Settings.getProxyConfigForLicenseManager().getMode());

        //// Case 2: Use the current T3 settings but change the flag to "System"
        final ProxySettings systemSettings = new ProxySettings();
        systemSettings.setProxyServer(currentT3Parameters);
        systemSettings.setProxyEnabled(true);
        systemSettings.setUseDifferentProxyConfigForLicenseManager(true);
        systemSettings.getProxyConfigForLicenseManager().setMode(ProxyMode.SYSTEM);

        //// Case 3: Same as Case 2 except the useDifferentProxyConfigForLicenseManager is set to off
        final ProxySettings systemSettingsNoUseProxy = new ProxySettings();
        systemSettingsNoUseProxy.setProxyServer(currentT3Parameters);
        systemSettingsNoUseProxy.setProxyEnabled(true);
        systemSettingsNoUseProxy.getProxyConfigForLicenseManager().setMode(ProxyMode.SYSTEM);
        // Case 3 differs from Case 2 only in this flag, which isolates its effect.
        systemSettingsNoUseProxy.setUseDifferentProxyConfigForLicenseManager(false);

        //// Case 4: We disable the use proxy flag for the emmanager proxy config AND set the flag to no proxy
        final ProxySettings noProxySettings = new ProxySettings();
        noProxySettings.setProxyServer(currentT3Parameters);
        noProxySettings.setProxyEnabled(false);
        noProxySettings.getProxyConfigForLicenseManager().setMode(ProxyMode.NO_PROXY);
        noProxySettings.setUseDifferentProxyConfigForLicenseManager(true);

        //// Case 5: Same as Case 2 with the username and password wiped
        final ProxySettings wipedCredsSystemSettings = new ProxySettings();
        wipedCredsSystemSettings.setProxyServer(currentT3Parameters);
        wipedCredsSystemSettings.getProxyConfigForLicenseManager().setMode(ProxyMode.SYSTEM);
        wipedCredsSystemSettings.setProxyEnabled(true);
        // Set the username and password to empty strings
        wipedCredsSystemSettings.getProxyConfigForLicenseManager().setUsername("");
        wipedCredsSystemSettings.getProxyConfigForLicenseManager().setPassword(new EncryptedString("".toCharArray()));
        wipedCredsSystemSettings.setUseDifferentProxyConfigForLicenseManager(true);

        //// Case 6: Same as Case 5 but with useDifferentProxyConfigForLicenseManager set to off
        final ProxySettings wipedCredsSystemSettingsNoUseProxy = new ProxySettings();
        wipedCredsSystemSettingsNoUseProxy.setProxyServer(currentT3Parameters);
        wipedCredsSystemSettingsNoUseProxy.setProxyEnabled(true);
        // Enabled and forcing "System"
        wipedCredsSystemSettingsNoUseProxy.getProxyConfigForLicenseManager().setMode(ProxyMode.SYSTEM);
        // Set the username and password to empty strings
        wipedCredsSystemSettingsNoUseProxy.getProxyConfigForLicenseManager().setUsername("");
        wipedCredsSystemSettingsNoUseProxy.getProxyConfigForLicenseManager().setPassword(new EncryptedString("".toCharArray()));
        wipedCredsSystemSettingsNoUseProxy.setUseDifferentProxyConfigForLicenseManager(false);

        //// Case 7: Same as Case 4 with the username and password wiped
        final ProxySettings wipedCredsNoProxySettings = new ProxySettings();
        wipedCredsNoProxySettings.setProxyServer(currentT3Parameters);
        // Disabled and forcing "No Proxy"
        wipedCredsNoProxySettings.setProxyEnabled(false);
        wipedCredsNoProxySettings.getProxyConfigForLicenseManager().setMode(ProxyMode.NO_PROXY);
        // Set the username and password to empty strings
        wipedCredsNoProxySettings.getProxyConfigForLicenseManager().setUsername("");
        wipedCredsNoProxySettings.getProxyConfigForLicenseManager().setPassword(new EncryptedString("".toCharArray()));
        wipedCredsNoProxySettings.setUseDifferentProxyConfigForLicenseManager(true);

        return List.of(
                cleanClient,
                systemSettings,
                systemSettingsNoUseProxy,
                noProxySettings,
                wipedCredsSystemSettings,
                wipedCredsSystemSettingsNoUseProxy,
                wipedCredsNoProxySettings
        );
    }
}
