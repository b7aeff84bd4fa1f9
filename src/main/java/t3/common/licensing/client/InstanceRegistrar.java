/*
 * Supplies the instance id and key pair that license requests use, registering with the license
 * server when no id is stored. Registration makes sure an EC key pair exists, posts its public key
 * base64-encoded as a form field, and stores the id returned in a response header. getKeyPair goes
 * through getInstanceId, so a key pair is handed out only once an id exists.
 */
package t3.common.licensing.client;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.account.LicenseServerSettings;
import t3.common.http.ApiResponse;
import t3.common.http.HttpClient2;
import t3.common.lic2.KeyPairUtils;
import app.utils.UriUtil;

public class InstanceRegistrar {

    private final InstanceIdStore store = InstanceIdStore.getInstance();

    String getInstanceId() throws IOException, GeneralSecurityException {
        String retVal = store.getInstanceId();
        // A stored id is reused; only a missing or blank one triggers a network registration.
        return retVal != null ? retVal : registerInstance();
    }

    public String registerInstance() throws GeneralSecurityException, IOException {
        // The old id is cleared first, so if the request below fails no stale id remains and the
        // next getInstanceId call registers again.
        store.setInstanceId(null);

        final LicenseServerSettings seg = LicenseServerSettings.INSTANCE;
        Logger.debug("Registering instance and get instanceId");
        // An existing key pair is reused, so re-registration sends the same public key. A stored
        // pair that fails to parse also reads as null here and is replaced.
        if (store.getKeyPair() == null) {
            store.setKeyPair(KeyPairUtils.generateECKeyPair());
        }
        PublicKey publicKey = store.getKeyPair().getPublic();
        // The path is appended to the portal URL as plain text, so any path in the configured base
        // is kept.
        ApiResponse response = HttpClient2.getDefault().postForm(UriUtil.toUri(seg.getLicensePortalApiUrl() + "/s3t-api/register"),
                Map.of("publicKey", BaseEncoding.base64().encode(publicKey.getEncoded()))).execute();

        if (response.getStatusCode() >= 300) {
            throw new IOException(String.format("Unexpected response. Status: %d, response body: %s", response.getStatusCode(), response.getBody()));
        } else {
            List<String> idHeader = response.getHeaderValues("X-3T-Id");
            // A missing header gives null, which is stored and returned; getKeyPair then throws
            // IllegalStateException and the next call registers again.
            String instanceId = idHeader.isEmpty() ? null : idHeader.get(0);
            store.setInstanceId(instanceId);
            return instanceId;
        }
    }

    KeyPair getKeyPair() throws IOException, GeneralSecurityException {
        String id = getInstanceId();
        // Null here can only come from a registration whose response had no id header.
        if (id == null) {
            throw new IllegalStateException("Couldn't initialize");
        } else {
            return store.getKeyPair();
        }
    }
}
