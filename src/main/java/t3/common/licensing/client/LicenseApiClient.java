/*
 * Wraps the license portal's HTTP API: connectivity checks, single sign-on lookup, usage-token
 * requests, email verification status, and reads and writes of user properties. Each call builds a
 * fresh client from the held connection settings and resolves its path against a base URI read
 * once at construction. Authenticated calls first fetch a bearer token from the account manager. A
 * status of 300 or above becomes an IOException carrying the status and body. The usage-token
 * request combines the instance key pair from InstanceRegistrar, a certificate request built from
 * it and license details. If the server reports the instance unknown, it re-registers once and
 * retries.
 */
package t3.common.licensing.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.account.LicenseServerSettings;
import t3.common.account.IdentityProvider;
import t3.common.http.ApiResponse;
import t3.common.http.HttpClient2;
import t3.common.auth.proxy.ConnectionSettings;
import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.certificates.LicenseVerifier;
import t3.common.certificates.UsageToken;
import t3.common.certificates.VerificationStatus;
import t3.common.license2.DaysLeftLicense;
import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateRequest3T;
import t3.common.lic2.CertificateRequestBuilder;
import app.utils.AppInfo;
import app.utils.DateFormatting;
import app.utils.HttpConnections;
import app.utils.Platform2;
import app.utils.UriUtil;
import t3.utils.connman.version.LicenseDate;
import app.utils.settings.AppProperties;
import t3.utils.certs.CertificateUtils;

public class LicenseApiClient {

    private final AccountManager accountManager = AccountManager.INSTANCE;

    private final InstanceRegistrar instanceRegistrar;
    private final URI apiBaseUri;
    /**
     * Despite the name, this holds the connection settings that each new HttpClient2 is created
     * from.
     */
    private final ConnectionSettings httpClientFactory;

    public LicenseApiClient() {
        this(ConnectionSettings.current());
    }

    public LicenseApiClient(ConnectionSettings httpClientFactory) {
        this.instanceRegistrar = new InstanceRegistrar();
        // Read once, so later changes to the portal URL setting only affect clients constructed
        // afterwards.
        this.apiBaseUri = UriUtil.toUri(LicenseServerSettings.INSTANCE.getLicensePortalApiUrl());
        this.httpClientFactory = httpClientFactory;
    }

    public void checkConnectivity(int timeout) throws IOException {
        // Only the presence of the property matters; its value is ignored. Failures while logging
        // certificates do not stop the check.
        if (System.getProperties().containsKey("3t.logCertificates")) {
            logCertificateChain();
        }

        Logger.debug("Checking connectivity");

        ApiResponse response = httpClient().get(resolveApiUri("/")).timeout(timeout).execute();

        int status = response.getStatusCode();
        if (status >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", status, response.getBody()));
        }
    }

    public IdentityProvider fetchSsoSetting(String domain, int timeout) throws IOException {
        Logger.debug("Refreshing sso setting");

        URI uri;
        try {
            // URIBuilder appends the domain as an encoded query parameter.
            uri = new URIBuilder(resolveApiUri("/authentication/idProvider"))
                    .addParameter("domain", domain)
                    .build();
        } catch (URISyntaxException e) {
            // Only reachable if the built URI is malformed; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
        ApiResponse response = httpClient().get(uri).timeout(timeout).execute();

        // 404 is tested before the generic status check, so the caller gets a message about the
        // domain instead of the raw response.
        if (response.getStatusCode() == 404) {
            throw new RuntimeException("Enterprise identity provider is not found.\n" + "Please check that you entered the correct domain.");
        }
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
        IdentityProvider idp = null;
        try {
            JsonObject respJson = response.getBodyAsJsonObject();
            idp = new IdentityProvider(respJson.get("idpId").getAsString(), respJson.get("clientId").getAsString());
        } catch (JsonSyntaxException | ClassCastException | NullPointerException e) {
            Logger.error(e);
        }
        return idp;
    }

    private void logCertificateChain() {
        try {
            // The returned certificates are not used here; any failure is logged and ignored.
            CertificateUtils.fetchServerCertificates(resolveApiUri("/").toURL(), null);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public UsageToken requestUsageToken(int timeout) throws NotLoggedInException, IOException {
        try {
            // The token is fetched first; it is the only call here that can throw
            // NotLoggedInException, so that happens before any registration or network work.
            String accessToken = accountManager.getAccessToken();

            Logger.debug("Requesting usage token");
            // getKeyPair registers the instance when no id is stored, so the first usage-token
            // request can trigger registration.
            CertificateRequest3T csr = new CertificateRequestBuilder().keyPair(instanceRegistrar.getKeyPair()).build();
            // collectUsageInfo reads the same stored id, which exists by this point because
            // getKeyPair needed it.
            UsageInfo usageInfo = collectUsageInfo();

            JsonObject body = new JsonObject();
            body.addProperty("instanceId", usageInfo.instanceId);
            body.addProperty("csr", csr.encodeBase64());
            body.addProperty("osInfo", usageInfo.osInfo);
            body.addProperty("t3AppVersion", usageInfo.appVersion.toFullString());
            body.addProperty("hostname", usageInfo.hostname);
            body.addProperty("isOnInitialTrial", usageInfo.isOnInitialTrial);
            body.addProperty("isOnRenewedTrial", usageInfo.isOnRenewedTrial);
            body.addProperty("isOnReactivatedTrial", usageInfo.isOnReactivatedTrial);
            body.addProperty("trialStartDate", DateFormatting.formatInstant(usageInfo.trialStartDate));
            body.addProperty("trialExpirationDate", DateFormatting.formatDate(usageInfo.trialExpirationDate));
            body.addProperty("trialStatus", usageInfo.trialStatus);
            body.addProperty("trialType", usageInfo.trialType);
            // vqbTestGroup is sent only when the first installed version is unknown or at least
            // the version built here. Installs that started on an older version omit the field.
            if (AppProperties.getInstance().getFirstInstalledAppVersionParsed() == null || AppProperties.getInstance().getFirstInstalledAppVersionParsed().isAtLeast(LicenseDate.of(2023, 7, 0))) {
                body.addProperty("vqbTestGroup", usageInfo.vqbTestGroup);
            }

            // The body is built once and reused, so the retry differs only in instanceId.
            ApiResponse response = postUsageToken(timeout, accessToken, body);
            if (isUnknownInstance(response)) {
                // the server does not know this instance id: register again and retry
                body.addProperty("instanceId", instanceRegistrar.registerInstance());
                // There is only one retry. A second unknown-instance reply falls through to the
                // status check and, since 409 is at least 300, becomes an IOException.
                response = postUsageToken(timeout, accessToken, body);
            }
            int status = response.getStatusCode();
            if (status >= 300) {
                throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", status, response.getBody()));
            }

            JsonObject resp = response.getBodyAsJsonObject();

            // A successful response lacking either field yields null rather than an error.
            if (!resp.has("usageToken") || !resp.has("certificateChain")) {
                return null;
            }

            Certificate3T usageToken = Certificate3T.fromBase64Encoded(resp.get("usageToken").getAsString());
            // Collected into a HashSet, so the order of the chain in the response is not kept.
            Set<Certificate3T> certificateChain = new HashSet<>();
            for (JsonElement cert : resp.getAsJsonArray("certificateChain")) {
                certificateChain.add(Certificate3T.fromBase64Encoded(cert.getAsString()));
            }

            UsageToken retVal = new UsageToken(usageToken, certificateChain);
            LicenseVerifier.verify(retVal);

            return retVal;
        } catch (GeneralSecurityException e) {
            Logger.debug(e);
            return null;
        }
    }

    /**
     * Only a 409 whose JSON body has error.type equal to UNKNOWN_INSTANCE counts. Any other 409,
     * or one lacking error or type, returns false, and the caller reports it as an ordinary
     * failure.
     */
    private boolean isUnknownInstance(ApiResponse response) {
        if (response.getStatusCode() != 409) return false;

        JsonObject body = response.getBodyAsJsonObject();
        if (!body.has("error")) return false;

        JsonObject error = body.getAsJsonObject("error");
        if (!error.has("type")) return false;

        return error.get("type").getAsString().equals("UNKNOWN_INSTANCE");
    }

    /**
     * Used by both the first attempt and the retry, so both hit the same endpoint with the same
     * token and timeout.
     */
    private ApiResponse postUsageToken(int timeout, String accessToken, JsonObject body) throws IOException {
        return httpClient()
                .postJson(resolveApiUri("/s3t-api/usage-token"), body)
                .bearerAuth(accessToken)
                .timeout(timeout)
                .execute();
    }


    /**
     * Creates a new LicenseManager2 on each call and reads two licenses. The bundle's license
     * supplies the three trial flags; the combined license supplies dates, status and trial type.
     * Fields keep their defaults (false or null) when a license is not a DaysLeftLicense.
     */
    private UsageInfo collectUsageInfo() throws IOException, GeneralSecurityException {
        LicenseManager2 licenseManager2 = new LicenseManager2();

        License license = licenseManager2.getLicenseBundle().getLicense();

        UsageInfo retVal = new UsageInfo();

        retVal.instanceId = instanceRegistrar.getInstanceId();
        retVal.osInfo = Platform2.getOSInfoText();
        retVal.appVersion = AppInfo.getInstallationId();
        // Null when no local host name is available.
        retVal.hostname = (String) HttpConnections.getLocalHostName().orElse(null);

        if (license instanceof DaysLeftLicense) {
            DaysLeftLicense d = (DaysLeftLicense) license;
            retVal.isOnInitialTrial = d.isTrialOnly2();
            retVal.isOnRenewedTrial = d.isPurchased();
            retVal.isOnReactivatedTrial = d.isEvaluation();
        }

        License l = licenseManager2.getCombinedLicense();
        if (l instanceof DaysLeftLicense) {
            DaysLeftLicense enterpriseLicense = (DaysLeftLicense) l;
            retVal.trialStartDate = enterpriseLicense.getStartDate();
            retVal.trialExpirationDate = enterpriseLicense.getExpiryDate();
            retVal.trialStatus = enterpriseLicense.getStatus().getCode().name();
            // The first matching check wins, so a license reporting several of these flags gets
            // the earliest type. If none match, trialType stays null.
            if (enterpriseLicense.isTrialOnly2()) {
                retVal.trialType = "INITIAL";
            } else if (enterpriseLicense.isPurchased()) {
                retVal.trialType = "RENEWED";
            } else if (enterpriseLicense.isEvaluation()) {
                retVal.trialType = "REACTIVATED";
            }
        }

        return retVal;
    }

    /**
     * Only these three fields are sent, through the same user-properties endpoint that setNpsKong
     * uses.
     */
    public void updateProfile(LicenseRequest licenseRequest) throws NotLoggedInException, IOException {
        JsonObject body = new JsonObject();
        body.addProperty("firstName", licenseRequest.getFirstName());
        body.addProperty("lastName", licenseRequest.getLastName());
        body.addProperty("phoneNumber", licenseRequest.getPhoneNumber());
        updateUserProperties(body);
    }

    public void resendVerificationEmail(boolean resendAlways) throws NotLoggedInException, IOException {
        JsonObject body = new JsonObject();
        // The flag is passed through unchanged as the resend property.
        body.addProperty("resend", resendAlways);
        postUserProperties("/s3t-api/resend-verification-email", body);
    }

    public VerificationResponse getEmailVerificationStatus() throws NotLoggedInException, IOException {
        String accessToken = accountManager.getAccessToken();
        // No timeout is set on this call, so whatever default HttpClient2 applies is used.
        ApiResponse response = httpClient().get(resolveApiUri("/s3t-api/email-verification-status")).bearerAuth(accessToken).execute();
        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
        JsonObject body = response.getBodyAsJsonObject();
        // A successful body missing either field returns null rather than throwing.
        if (!body.has("status") || !body.has("pollingDelayMillis")) {
            return null;
        }
        // valueOf throws IllegalArgumentException for a status name the enum does not define.
        return new VerificationResponse(VerificationStatus.valueOf(body.get("status").getAsString()), body.get("pollingDelayMillis").getAsInt());
    }

    public boolean isNpsKongSet() throws Exception {
        // True only when the server returns npsKong with a non-null value.
        return hasUserProperty("npsKong");
    }

    private boolean hasUserProperty(String propertyName) throws IOException, NotLoggedInException {
        JsonObject body = fetchUserProperties(List.of(propertyName));
        // A property absent from the response and one present as JSON null both read as not set.
        if (body.has(propertyName)) {
            return !body.get(propertyName).isJsonNull();
        }
        return false;
    }

    public void setNpsKong(int kong) throws IOException, NotLoggedInException {
        JsonObject body = new JsonObject();
        // Sent as a string; for example, 7 becomes "7".
        body.addProperty("npsKong", String.valueOf(kong));

        updateUserProperties(body);
    }


    private void updateUserProperties(JsonObject body) throws IOException, NotLoggedInException {
        postUserProperties("/s3t-api/user-properties", body);
    }

    private void postUserProperties(String path, JsonObject body) throws IOException, NotLoggedInException {
        String accessToken = accountManager.getAccessToken();
        ApiResponse response = httpClient().postJson(resolveApiUri(path), body).bearerAuth(accessToken).execute();

        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }
    }

    private JsonObject fetchUserProperties(List<String> propertyNames) throws NotLoggedInException, IOException {
        // Each name becomes a repeated propertyNames parameter: names a and b give
        // propertyNames=a&propertyNames=b, percent-encoded as UTF-8.
        List<BasicNameValuePair> params = propertyNames.stream().map(kv -> new BasicNameValuePair("propertyNames", kv)).collect(Collectors.toList());

        // The query is placed in the path string and resolved against the base URI together with
        // it.
        String path = String.format("/s3t-api/user-properties?%s", URLEncodedUtils.format(params, StandardCharsets.UTF_8));

        String accessToken = accountManager.getAccessToken();
        ApiResponse response = httpClient().get(resolveApiUri(path)).bearerAuth(accessToken).execute();

        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        }

        return response.getBodyAsJsonObject();
    }


    private URI resolveApiUri(String path) {
        // URI.resolve lets an absolute path replace the base URI's whole path. For example, a base
        // whose path is /api/ resolved with /s3t-api/register gives /s3t-api/register on the same
        // host.
        return apiBaseUri.resolve(path);
    }

    private HttpClient2 httpClient() {
        // A new client is created on every call, always from the same connection settings.
        return HttpClient2.create(httpClientFactory);
    }

}
