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
 * and storing a key in a keystore, namely the encrypted password and the initialization vector used for encryption.
 */
public class EncryptedKeyConfig {
    /**
     * Never null after construction unless setEncryptedKey is given null.
     */
    private EncryptedString encryptedKey;

    public EncryptedKeyConfig() {
        // Starts with an empty ciphertext and a 16-byte zero IV so toMap can encode immediately.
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

    // Convert the EncryptedKeyConfig instance to a Map
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("encryptedPassword", Base64.getEncoder().encodeToString(encryptedKey.getEncrypted()));
        // This class stores the IV under "iv", unlike ApiKeyConfig's "passwordIv", so the two map
        // formats are not interchangeable.
        map.put("iv", Base64.getEncoder().encodeToString(encryptedKey.getIv()));
        return map;
    }

    // Convert a Map to an EncryptedKeyConfig instance
    public static EncryptedKeyConfig fromMap(Map<String, Object> map) {
        String encryptedPasswordStr = (String) map.get("encryptedPassword");
        String encodedIvStr = (String) map.get("iv");
        EncryptedKeyConfig apiKeyConfig = new EncryptedKeyConfig();
        // The key is replaced only when both ciphertext and IV are non-empty; a partial entry
        // yields the empty default.
        if (!Strings.isNullOrEmpty(encryptedPasswordStr) && !Strings.isNullOrEmpty(encodedIvStr)) {
            // Invalid Base64 throws IllegalArgumentException and no config is returned.
            byte[] encryptedPassword = Base64.getDecoder().decode(encryptedPasswordStr);
            byte[] iv = Base64.getDecoder().decode(encodedIvStr);
            EncryptedString encryptedKey = new EncryptedString(encryptedPassword, iv);
            apiKeyConfig.setEncryptedKey(encryptedKey);
        }
        // Otherwise we have a default object that can represent the deserialized string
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
        EncryptedKeyConfig other = (EncryptedKeyConfig) obj;
        // Equality depends only on the encrypted key; hashCode appends the same single field.
        return new EqualsBuilder()
                .append(encryptedKey, other.getEncryptedKey())
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(encryptedKey).toHashCode();
    }
}
