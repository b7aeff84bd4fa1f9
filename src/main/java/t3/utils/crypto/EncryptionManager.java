package t3.utils.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.settings.AppProperties;

/**
 * Encrypts and decrypts the secrets the application stores (connection passwords, API keys, the
 * keys of local stores) with an AES key kept in a PKCS#12 key store in the settings folder.
 * <p>
 * The default key store is opened without asking; the private key store is protected by the
 * user's master password. One manager is active at a time; stores re-encrypt their secrets from
 * an old manager to a new one when the key store changes.
 */
public class EncryptionManager {

    private static final String DEFAULT_KEY_STORE_FILE = "default-key.p12";
    private static final String PRIVATE_KEY_STORE_FILE = "private-key.p12";
    private static final String KEY_ALIAS = "secrets";
    /**
     * 32 bytes gives AES-256; newRandomKey uses the same length.
     */
    private static final int KEY_BYTES = 32;
    /**
     * 16 bytes is the AES block size, which a CBC IV must match.
     */
    private static final int IV_BYTES = 16;
    private static final int GCM_TAG_BITS = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Volatile so a manager published by one thread is seen whole by others without locking.
     */
    private static volatile EncryptionManager active;

    private final byte[] key;
    private final KeyStoreType keyStoreType;

    private EncryptionManager(byte[] key, KeyStoreType keyStoreType) {
        this.key = key;
        this.keyStoreType = keyStoreType;
    }

    /* ---------------------------------------------------------------- active manager */

    /**
     * The active manager. With the default key store configured it is opened on first use; a
     * private key store must have been opened with the master password before.
     */
    public static EncryptionManager getActive() {
        // Read once into a local so the fast path returns the same value it tested.
        EncryptionManager manager = active;
        if (manager == null) {
            synchronized (EncryptionManager.class) {
                if (active == null) {
                    // A private key store is never opened here; load or create must be followed by
                    // setActive first.
                    if (AppProperties.getInstance().getKeyStore() == KeyStoreType.PrivateKeyStore) {
                        throw new IllegalStateException("The private key store has not been opened.");
                    }
                    active = createDefault();
                }
                manager = active;
            }
        }
        return manager;
    }

    public static void setActive(EncryptionManager manager) {
        active = manager;
    }

    public static boolean isActiveSet() {
        return active != null;
    }

    /** Drops the active manager; the next use opens the configured key store again. */
    public static void reset() {
        active = null;
    }

    /** Opens (or creates) the default key store and makes it active. */
    public static void installDefault() {
        setActive(createDefault());
    }

    /* ---------------------------------------------------------------- key stores */

    /** A manager over the default key store, which is created with a new key when missing. */
    public static EncryptionManager createDefault() {
        Path file = AppPaths.getHomeAppFile(DEFAULT_KEY_STORE_FILE);
        char[] password = defaultStorePassword();
        try {
            // Only a missing file leads to a new key; a store that exists but cannot be read fails
            // instead of being replaced.
            byte[] key = Files.exists(file) ? readKey(file, password) : writeNewKey(file, password);
            return new EncryptionManager(key, KeyStoreType.DefaultKeyStore);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Couldn't open the default key store: " + e.getMessage(), e);
        } finally {
            // The derived password is wiped even when opening fails.
            Arrays.fill(password, '\0');
        }
    }

    /** Opens the private key store with the master password. */
    public static EncryptionManager load(char[] masterPassword) throws IOException {
        Path file = AppPaths.getHomeAppFile(PRIVATE_KEY_STORE_FILE);
        if (file == null || !Files.exists(file)) {
            throw new IOException("The private key store does not exist.");
        }
        try {
            // A GeneralSecurityException, such as a missing key entry, is reported with a hint at
            // the password.
            return new EncryptionManager(readKey(file, masterPassword), KeyStoreType.PrivateKeyStore);
        } catch (GeneralSecurityException e) {
            throw new IOException("Couldn't open the private key store. Incorrect password?", e);
        }
    }

    /** Creates a new private key store with a new key, protected by the master password. */
    public static EncryptionManager create(char[] masterPassword) throws IOException {
        // Empty passwords are refused before anything is written.
        if (masterPassword == null || masterPassword.length == 0) {
            throw new IOException("A master password is required.");
        }
        Path file = AppPaths.getHomeAppFile(PRIVATE_KEY_STORE_FILE);
        try {
            // Any existing private store is replaced, so secrets encrypted with its key can't be
            // read afterwards.
            return new EncryptionManager(writeNewKey(file, masterPassword), KeyStoreType.PrivateKeyStore);
        } catch (GeneralSecurityException e) {
            throw new IOException("Couldn't create the private key store: " + e.getMessage(), e);
        }
    }

    /** Opens the private key store if there is one, else creates it. */
    public static EncryptionManager fromMasterPassword(char[] masterPassword) throws IOException {
        Path file = AppPaths.getHomeAppFile(PRIVATE_KEY_STORE_FILE);
        return file != null && Files.exists(file) ? load(masterPassword) : create(masterPassword);
    }

    public static void deleteKeyStore() {
        Path file = AppPaths.getHomeAppFile(PRIVATE_KEY_STORE_FILE);
        try {
            if (file != null) {
                Files.deleteIfExists(file);
            }
        } catch (IOException e) {
            // Failure is only logged; callers can't tell whether the file is gone.
            Logger.error(e, "Couldn't delete the private key store.");
        }
    }

    private static byte[] readKey(Path file, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            store.load(in, password);
        }
        // The entry is protected by the same password as the store, as writeNewKey writes it.
        java.security.Key entry = store.getKey(KEY_ALIAS, password);
        if (entry == null) {
            throw new GeneralSecurityException("The key store holds no key.");
        }
        return entry.getEncoded();
    }

    private static byte[] writeNewKey(Path file, char[] password) throws IOException, GeneralSecurityException {
        if (file == null) {
            throw new IOException("The settings folder is not available.");
        }
        byte[] key = newRandomBytes(KEY_BYTES);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store.
        store.load(null, password);
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        store.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(secretKey), new KeyStore.PasswordProtection(password));
        // Written to a sibling temp file first, so a failed write leaves an existing store
        // untouched.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            store.store(out, password);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return key;
    }

    /** The default key store is tied to the user account it was created for. */
    private static char[] defaultStorePassword() {
        // Changing the user name or home folder changes this password, and the existing default
        // store can then no longer be opened. For user.name u and user.home /home/u the seed is
        // u@/home/u/ followed by DATA_DIR_NAME.
        String seed = System.getProperty("user.name") + "@" + System.getProperty("user.home") + "/" + AppPaths.DATA_DIR_NAME;
        return seed.toCharArray();
    }

    private static byte[] newRandomBytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /* ---------------------------------------------------------------- manager */

    public KeyStoreType getKeyStoreType() {
        return keyStoreType;
    }

    /** The raw key of this manager. */
    public byte[] getKey() {
        // A copy, so callers can wipe or change it without affecting this manager.
        return key.clone();
    }

    public byte[] newRandomKey() {
        return newRandomBytes(KEY_BYTES);
    }

    public byte[] newRandomSalt() {
        return newRandomBytes(IV_BYTES);
    }

    public byte[] encryptRequest(EncryptionParams params) {
        try {
            // Key and IV come from the params, not from this manager; the mode is read from the
            // settings on each call.
            return cipher(Cipher.ENCRYPT_MODE, mode(), params.getKey(), params.getIv()).doFinal(params.getData());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * Decrypts with the configured mode; data written before a switch from AES_CBC to AES_GCM is
     * read with AES_CBC.
     */
    public byte[] decrypt(DecryptionParams params) throws GeneralSecurityException {
        EncryptionMode mode = mode();
        try {
            return cipher(Cipher.DECRYPT_MODE, mode, params.getKey(), params.getIv()).doFinal(params.getData());
        } catch (GeneralSecurityException e) {
            if (mode == EncryptionMode.AES_GCM) {
                // If the CBC retry fails too, its exception is thrown, not the GCM one.
                return cipher(Cipher.DECRYPT_MODE, EncryptionMode.AES_CBC, params.getKey(), params.getIv()).doFinal(params.getData());
            }
            throw e;
        }
    }

    /** Encrypts the text with the given key and IV. */
    public byte[] encryptWithIv(char[] text, byte[] iv, byte[] key) {
        byte[] bytes = encodeUtf8(text);
        try {
            return encryptRequest(new EncryptionParams().withData(bytes).withIv(iv).withKey(key));
        } finally {
            // The plaintext bytes are zeroed even when encryption throws.
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /** Encrypts the text with this manager's key and the given IV. */
    public byte[] encryptWithKey(char[] text, byte[] iv) {
        // Null text is encrypted as an empty string.
        return encryptWithIv(text == null ? new char[0] : text, iv, key);
    }

    /**
     * Decrypts what encryptWithKey produced. Gives null when the data can't be decrypted with this
     * manager's key (e.g. it was written with another key store, or was never encrypted).
     */
    public char[] decryptPassword(byte[] encrypted, byte[] iv) {
        if (encrypted == null || iv == null || iv.length == 0) {
            return null;
        }
        try {
            byte[] clear = decrypt(new DecryptionParams().withData(encrypted).withIv(iv).withKey(key));
            try {
                return decodeUtf8(clear);
            } finally {
                Arrays.fill(clear, (byte) 0);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.debug(e, "Decryption failed");
            return null;
        }
    }

    /** UTF-8 bytes of the characters, without an intermediate String. */
    public byte[] encodeUtf8(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        // The encoder's backing array can be longer than the output, so only position to limit is
        // copied, then the whole array is zeroed.
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    /** Characters of UTF-8 bytes, without an intermediate String. */
    public char[] decodeUtf8(byte[] bytes) {
        CharBuffer buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), '\0');
        return chars;
    }

    private static EncryptionMode mode() {
        EncryptionMode mode = AppProperties.getInstance().getEncryptionMode();
        return mode == null ? EncryptionMode.AES_GCM : mode;
    }

    private static Cipher cipher(int opMode, EncryptionMode mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(mode.getTransformation());
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        if (mode == EncryptionMode.AES_GCM) {
            // GCM output carries the 128-bit tag after the ciphertext, so it is 16 bytes longer
            // than the input.
            cipher.init(opMode, keySpec, new GCMParameterSpec(GCM_TAG_BITS, iv));
        } else {
            // CBC needs exactly 16 IV bytes: a 12-byte IV gets four zero bytes appended, a longer
            // one is cut to 16.
            cipher.init(opMode, keySpec, new IvParameterSpec(Arrays.copyOf(iv, IV_BYTES)));
        }
        return cipher;
    }
}
