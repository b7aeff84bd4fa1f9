/*
 * Holds a password only in encrypted form, as ciphertext plus an IV, and decrypts it through the
 * active EncryptionManager on demand. Callers reach the plaintext through withChars or useChars,
 * which overwrite the decrypted array once the callback returns. equals and hashCode also decrypt,
 * and they wipe the plaintext afterwards. The XStream converter installed by registerConverters
 * writes and reads the two byte arrays directly. randomPassword builds new instances from a fixed
 * character set.
 */
package t3.utils.ai.passwords;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.pmw.tinylog.Logger;

import t3.utils.crypto.EncryptionManager;

public class EncryptedString implements Serializable {
    private static final int VERSION = 1;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Equality compares the decrypted plaintext, not the ciphertext, because instances built
        // from the same password get different random IVs, so their encrypted bytes need not
        // match.
        char[] lhs = decryptChars();
        char[] rhs = ((EncryptedString) obj).decryptChars();
        try {
            return Arrays.equals(lhs, rhs);
        } finally {
            if (lhs != null)
                Arrays.fill(lhs, ' ');
            if (rhs != null)
                Arrays.fill(rhs, ' ');
        }
    }

    @Override
    public int hashCode() {
        char[] chars = decryptChars();
        if (chars == null) return 0;

        // Hashes the UTF-8 plaintext with SHA-1 so that equal passwords hash alike, as equals
        // requires. Both the chars and the encoded bytes are wiped before the digest is finished.
        Digest sha1 = new SHA1Digest();
        byte[] bytes = EncryptionManager.getActive().encodeUtf8(chars);
        Arrays.fill(chars, '*');

        sha1.update(bytes, 0, bytes.length);
        Arrays.fill(bytes, (byte) 0);

        byte[] hash = new byte[sha1.getDigestSize()];
        sha1.doFinal(hash, 0);

        // BigInteger.intValue keeps the low 32 bits, which are the last four bytes of the 20-byte
        // digest.
        return new BigInteger(hash).intValue();
    }

    final byte[] encrypted;
    final byte[] iv;

    /**
     * Empty arrays mean no password. decryptChars then returns an empty array without calling the
     * EncryptionManager, and hasPassword returns false.
     */
    public EncryptedString() {
        encrypted = new byte[0];
        iv = new byte[0];
    }

    public EncryptedString(EncryptedString source) {
        this(source.decryptChars(), true);
    }

    /**
     * Stores the given arrays as they are, with no copy and no encryption. The converter uses this
     * constructor to rebuild a stored value.
     */
    public EncryptedString(byte[] encrypted, byte[] iv) {
        this.encrypted = encrypted;
        this.iv = iv;
    }

    public EncryptedString(char[] password) {
        this(password, true);
    }

    public EncryptedString(char[] password, boolean clear) {
        this(password, EncryptionManager.getActive(), clear);
    }

    public EncryptedString(char[] password, EncryptionManager encmgr, boolean clear) {
        SecureRandom sr = new SecureRandom();

        // Every instance built from plaintext draws a new 16-byte IV from SecureRandom. This
        // includes the copy constructor, which decrypts its source and encrypts it again.
        iv = new byte[16];
        sr.nextBytes(iv);

        encrypted = encmgr.encryptWithKey(password, iv);

        // When clear is set, the caller's array is overwritten with '*' after encryption, so the
        // caller must not reuse it. A null password skips the wipe.
        if (clear && password != null) {
            Arrays.fill(password, '*');
        }
    }

    public boolean hasPassword() {
        return (Boolean) withChars((Function<char[], Boolean>) chars -> chars != null && chars.length > 0);
    }

    protected char[] decryptChars() {
        if (encrypted.length == 0) return "".toCharArray();
        else return EncryptionManager.getActive().decryptPassword(encrypted, iv);
    }

    /**
     * Decrypts the underlying password and applies it to the caller's function. After the caller's
     * function returns, the decrypted password is overwritten.
     * @param applyChars a function that accepts the decrypted password and returns an object. As soon as the
     *                   caller's function is finished executing, the decrypted password is overwritten, and
     *                   then the return value is forwarded to the caller of this method.
     * @return The object that's returned by the caller's function.
     */
    public Object withChars(Function applyChars) {
        char[] chars = decryptChars();
        try {
            return applyChars.apply(chars);
        } finally {
            if (chars != null && chars.length > 0)
                Arrays.fill(chars, '*');
        }
    }

    public void useChars(Consumer<char[]> useChars) {
        withChars((Function<char[], Object>) chars -> {
            useChars.accept(chars);
            return null;
        });
    }

    /**
     * Builds a String copy inside withChars, so the returned value outlives the wipe of the
     * decrypted array.
     */
    public String getPassword() {
        Logger.debug("");
        return (String) withChars((Function<char[], String>) String::new);
    }

    public byte[] getEncrypted() {
        return encrypted;
    }

    public byte[] getIv() {
        return iv;
    }

    public static void registerConverters(XStream xs) {
        xs.registerConverter(new EncryptedStringConverter());
        xs.alias("PWD", EncryptedString.class);
    }

    /**
     * There are 90 characters in all. '*', '/', '-' and '+' each appear twice, so they are drawn
     * twice as often as the others.
     */
    protected static final char[] CHARSET = (
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "abcdefghijklmnopqrstuvwxyz" +
            "0123456789" +
            "!@#$%^&*()_+-=.,/';:?><~*/-+"
    ).toCharArray();

    public static EncryptedString randomPassword(Random rnd, int length) {
        char[] password = new char[length];

        for (int idx = 0; idx < length; ++idx) {
            int chidx = rnd.nextInt(CHARSET.length);
            password[idx] = CHARSET[chidx];
        }

        return new EncryptedString(password, true);
    }

    @Override
    public String toString() {
        return Base64.getEncoder().encodeToString(encrypted);
    }
}
