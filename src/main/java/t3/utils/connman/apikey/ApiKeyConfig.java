package t3.utils.connman.apikey;

import com.google.common.base.Strings;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.utils.ai.passwords.EncryptedString;

/**
 * Represents the configuration of a key for the keystore. This class contains the relevant information for encrypting
 * and storing a key in a keystore, including the encrypted password, the initialization vector used for encryption,
 * the key's endpoint, and the deployment name.
 */
public class ApiKeyConfig {
    /**
     * Never null after construction; the constructor installs an empty value and fromMap keeps it
     * unless both encoded parts are present.
     */
    private EncryptedString encryptedKey;
    private String endpoint = "";
    private String deployment = "";

    /**
     * Starts with an empty ciphertext and a 16-byte zero IV, so toMap can always encode without a
     * null check.
     */
    public ApiKeyConfig() {
        byte[] defaultIv = new byte[16];
        this.encryptedKey = new EncryptedString(new byte[0], defaultIv); // Empty encrypted password and zeroed IV
    }

    public void setPassword(String plainTextPassword) {
        // Encrypt the plain text password and set the encrypted password and IV
        this.encryptedKey = new EncryptedString(plainTextPassword.toCharArray());
    }

    public void setEncryptedKey(EncryptedString encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public EncryptedString getEncryptedKey() {
        return encryptedKey;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getDeployment() {
        return deployment;
    }

    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }

    public String getEndpoint() {
        return endpoint;
    }

    // Convert the ApiKeyConfig instance to a Map
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Keys "encryptedPassword" and "passwordIv" must match those read in fromMap or a round
        // trip loses the key.
        map.put("encryptedPassword", Base64.getEncoder().encodeToString(encryptedKey.getEncrypted()));
        map.put("passwordIv", Base64.getEncoder().encodeToString(encryptedKey.getIv()));
        map.put("endpoint", endpoint);
        map.put("deployment", deployment);
        return map;
    }

    // Convert a Map to an ApiKeyConfig instance
    public static ApiKeyConfig fromMap(Map<String, Object> map) {
        String encryptedPasswordStr = (String) map.get("encryptedPassword");
        String encodedIvStr = (String) map.get("passwordIv");
        ApiKeyConfig apiKeyConfig = new ApiKeyConfig();
        // Both ciphertext and IV must be non-empty; if either is missing the default empty key is
        // kept rather than pairing one with a stale value.
        if (!Strings.isNullOrEmpty(encryptedPasswordStr) && !Strings.isNullOrEmpty(encodedIvStr)) {
            // Malformed Base64 throws IllegalArgumentException here and aborts the whole
            // conversion.
            byte[] encryptedPassword = Base64.getDecoder().decode(encryptedPasswordStr);
            byte[] iv = Base64.getDecoder().decode(encodedIvStr);
            EncryptedString encryptedKey = new EncryptedString(encryptedPassword, iv);
            apiKeyConfig.setEncryptedKey(encryptedKey);
        }
        // Otherwise we have a default object that can represent the deserialized string

        String endpointStr = (String) map.get("endpoint");
        // An empty or absent endpoint leaves the default "" in place, so null never reaches the
        // field through this path.
        if(!Strings.isNullOrEmpty(endpointStr)) {
            apiKeyConfig.setEndpoint(endpointStr);
        }

        String deployment = (String) map.get("deployment");
        if(!Strings.isNullOrEmpty(deployment)) {
            apiKeyConfig.setDeployment(deployment);
        }
        return apiKeyConfig;
    }

    // Override equals method
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ApiKeyConfig other = (ApiKeyConfig) obj;
        // Equality covers the key, endpoint and deployment; hashCode must append the same three
        // fields to stay consistent.
        return new EqualsBuilder()
                .append(encryptedKey, other.getEncryptedKey())
                .append(endpoint, other.getEndpoint())
                .append(deployment, other.getDeployment())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(encryptedKey)
                .append(endpoint)
                .append(deployment)
                .toHashCode();
    }
}
