/*
 * Persists this installation's instance id and its key pair in a named key-value store, reached
 * through one lazily created shared instance. The id and the key pair live under separate keys.
 * Each setter writes and saves at once, and clear removes both. The key pair is kept as one
 * string: the public key's PEM text followed by the private key's. Both readers in getKeyPair
 * parse that same combined string. A blank stored value reads back as null, and failures to parse
 * or write the key pair are logged rather than thrown.
 */
package t3.common.licensing.client;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import app.utils.settings.KeyValueStore;

public class InstanceIdStore {

    private static final String INSTANCE_ID_KEY = "instance_id";
    private static final String KEYPAIR_KEY = "keypair";

    /**
     * Created on the first call to getInstance. That method is synchronized, so concurrent first
     * calls end up sharing one store.
     */
    private static InstanceIdStore instance;

    private final KeyValueStore propertyStore;

    public static synchronized InstanceIdStore getInstance() {
        if (instance == null) {
            instance = new InstanceIdStore(KeyValueStore.open("instance_id_store"));
        }
        return instance;
    }

    private InstanceIdStore(KeyValueStore propertyStore) {
        this.propertyStore = propertyStore;
    }

    String getInstanceId() {
        String retVal = propertyStore.get(INSTANCE_ID_KEY);
        // Blank covers null, empty and whitespace-only values, so after clear (which writes null)
        // this returns null.
        return StringUtils.isBlank(retVal) ? null : retVal;
    }

    void setInstanceId(String instanceId) {
        propertyStore.put(INSTANCE_ID_KEY, instanceId);
        propertyStore.save();
    }

    KeyPair getKeyPair() {
        KeyPair retVal = null;
        final String encodedKeyPair = propertyStore.get(KEYPAIR_KEY);
        if (StringUtils.isBlank(encodedKeyPair)) {
            return null;
        } else {
            try {
                final PublicKey publicKey = KeyPairUtils.readPemFormattedPublicKey(encodedKeyPair);
                // Both readers receive the whole combined string, and each must pick out its own
                // PEM block.
                final PrivateKey privateKey = KeyPairUtils.readPemFormattedPrivateKey(encodedKeyPair);
                retVal = new KeyPair(publicKey, privateKey);
            } catch (Exception ex) {
                // On a parse failure retVal stays null, so callers see the same result as when no
                // key pair is stored.
                Logger.error(ex);
            }
            return retVal;
        }
    }

    void setKeyPair(KeyPair keyPair) {
        try {
            if (keyPair == null) {
                propertyStore.put(KEYPAIR_KEY, null);
            } else {
                final String pubKeyPEM = KeyPairUtils.printPublicKeyInPEMFormat(keyPair.getPublic());
                final String prvKeyPEM = KeyPairUtils.printPrivateKeyInPEMFormat(keyPair.getPrivate());
                // The two PEM texts are joined with nothing between them, and getKeyPair passes
                // the joined text to both readers.
                propertyStore.put(KEYPAIR_KEY, pubKeyPEM + prvKeyPEM);
            }
            propertyStore.save();
        } catch (Exception ioe) {
            Logger.error(ioe);
        }
    }

    public void clear() {
        // The key pair is cleared first, then the id, and each call saves separately.
        setKeyPair(null);
        setInstanceId(null);
    }
}
