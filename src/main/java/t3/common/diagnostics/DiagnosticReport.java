/*
 * Turns a list of finished connection tests into a plain-text report: a summary of the current
 * global proxy configuration, then one numbered section per test with its proxy flags and either a
 * success line or the error, stack trace and certificate chain. Every test's future must already
 * be complete, since getResult throws IllegalStateException otherwise; NetworkDiagnostics builds
 * the report only after all the futures finish.
 */
package t3.common.diagnostics;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import t3.utils.proxy.ProxyParameters;
import t3.utils.settings.ProxySettings;

public class DiagnosticReport {

    private final List<ConnectionTest> tests;

    public DiagnosticReport(final List<ConnectionTest> tests) {
        this.tests = tests;
    }

    public String generateReport() {
        // Each add becomes one line, and adding an empty string yields a blank line.
        final StringJoiner report = new StringJoiner("\n");
        report.add(buildConfigSummary());

        report.add("Tests Performed and their Results:");
        report.add("");
        for (int i = 0; i < tests.size(); i++) {
            final ConnectionTest test = tests.get(i);
            // Sections are numbered from 1 in list order, so Test 1 is the first element of the
            // list.
            report.add("Test " + (i + 1));
            report.add("---------------");
            report.add("");
            report.add("Proxy Enabled: " + test.getSettings().isProxyEnabled());
            report.add("UseDifferentProxyConfigForLicenseManager: " + test.getSettings().isUseDifferentProxyConfigForLicenseManager());
            report.add("Selection Method: " + test.getSettings().getProxyConfigForLicenseManager().getMode());
            // Only whether a username is set is written, never the username itself.
            report.add("Using basic auth: " + !StringUtils.isEmpty(test.getSettings().getProxyConfigForLicenseManager().getUsername()));
            report.add("");

            if (test.getResult().isSuccessful()) {
                report.add("Connection was Successfully Completed");
            } else {
                report.add("Connection was not Successful");
                // A null exception message is added as the text null by StringJoiner.
                report.add(test.getResult().getError().getMessage());
                report.add(ExceptionUtils.getStackTrace(test.getResult().getError()));
                report.add("Certificate Chain Information:");
                report.add("");
                for (final Certificate certificate : test.getResult().getCertificateChain()) {
                    // Certificates that are not X.509 are skipped without any output.
                    if (certificate instanceof X509Certificate x509Certificate) {
                        report.add("Issuer: " + x509Certificate.getIssuerX500Principal());
                        report.add("Subject: " + x509Certificate.getSubjectX500Principal());
                        report.add("Not after: " + x509Certificate.getNotAfter());
                        report.add("");
                    }
                }
            }
            report.add("");
        }

        return report.toString();
    }

    /**
     * Builds the header block from the global ProxySettings instance rather than from any test.
     * The map from toMap is copied into a HashMap so keys can be added and removed without
     * touching the original, and the lines therefore follow HashMap iteration order, not insertion
     * order.
     */
    private String buildConfigSummary() {
        final List<String> report = new ArrayList<>();

        report.add("License Manager Network Diagnostic Report:\n");
        report.add("Current Configuration:");
        final ProxySettings emSettings = ProxySettings.getInstance();
        final Map<String, Object> emSettingsMap = new HashMap<>(emSettings.getProxyConfigForLicenseManager().toMap());
        final ProxyParameters newProxyParams = emSettings.toParameters();
        emSettingsMap.put("Proxy host added", !StringUtils.isBlank(newProxyParams.getHost()));
        emSettingsMap.put("Proxy port added", newProxyParams.getPort() > 0);
        // Credentials are only reported as present or absent
        emSettingsMap.put("Proxy basicAuthUsername added", !StringUtils.isBlank(emSettingsMap.get("basicAuthUsername").toString()));
        // The username check above expects the map to hold a non-null basicAuthUsername entry,
        // since toString is called on it.
        emSettingsMap.remove("basicAuthUsername");
        emSettingsMap.remove("basicAuthPassword");
        emSettingsMap.put("isUseDifferentProxyConfigForLicenseManager", String.valueOf(emSettings.isUseDifferentProxyConfigForLicenseManager()));
        emSettingsMap.put("Proxy", emSettings.toProxy().type().toString());
        emSettingsMap.put("Proxy Enabled", emSettings.isProxyEnabled());

        report.add(emSettingsMap.entrySet().stream().map(entry -> entry.getKey() + ": " + entry.getValue()).collect(Collectors.joining("\n")));

        // Joined with newlines, this entry adds blank lines between the settings and the test
        // sections that generateReport appends.
        report.add("\n");
        return String.join("\n", report);
    }
}
