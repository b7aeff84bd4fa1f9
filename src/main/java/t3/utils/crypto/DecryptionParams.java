package t3.utils.crypto;

/**
 * The encrypted data with the key and initialisation vector it was encrypted with.
 */
public class DecryptionParams {
    /**
     * The setters store the arrays as given, without copying, so later changes by the caller are
     * seen here.
     */
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    public DecryptionParams withData(byte[] data) {
        this.data = data;
        return this;
    }

    public DecryptionParams withIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public DecryptionParams withKey(byte[] key) {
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
