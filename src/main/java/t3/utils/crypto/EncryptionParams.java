package t3.utils.crypto;

/**
 * The data to encrypt with the key and initialisation vector to use.
 */
public class EncryptionParams {
    /**
     * The setters store the arrays as given, without copying, so later changes by the caller are
     * seen here.
     */
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public EncryptionParams withData(byte[] data) {
        this.data = data;
        return this;
    }

    public EncryptionParams withIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public EncryptionParams withKey(byte[] key) {
        this.key = key;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }
}
