package t3.utils.crypto;

/**
 * The cipher used for stored secrets. AES_CBC is the older mode; data written with it is still
 * read after a switch to AES_GCM.
 */
public enum EncryptionMode {
    /**
     * CBC pads to whole 16-byte blocks; GCM works on any length, so needs no padding.
     */
    AES_CBC("AES/CBC/PKCS5Padding"),
    AES_GCM("AES/GCM/NoPadding");

    private final String transformation;

    EncryptionMode(String transformation) {
        this.transformation = transformation;
    }

    public String getTransformation() {
        return transformation;
    }
}
