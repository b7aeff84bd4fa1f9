package t3.common.c.license;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.pmw.tinylog.Logger;

/**
 * A key has the form version\value\signature, each part base64, with value being the signed
 * license text.
 */
public class SignedLicense {

    // Base64 encoded signed key
    private String signedString = null;

    // the plain text information...
    private String licenseText = null;

    // valid if this flag is set to true
    private boolean valid = false;

    private SignedLicense()
    {
    }

    public String getSignedString(){
        return this.signedString;
    }

    public String getLicenseText() {
        return this.licenseText;
    }

    public boolean isValid(){
        return this.valid;
    }

    /**
     * Verifies a license key and returns a report with details.
     *
     * @param signedKey   A signed license key, base64 encoded.
     * @param certificate The public key to check the signature with.
     * @return A new instance with the verification result.
     * @throws IllegalArgumentException if signed license is not readable
     */
    public static SignedLicense verify(String signedKey, PublicKey certificate) throws IllegalArgumentException {

        // Starts invalid so every early return reports an unverified license.
        SignedLicense result = new SignedLicense();
        result.signedString = signedKey;
        result.valid = false;

        // check for reading errors
        if (signedKey == null || certificate == null) {
            throw new IllegalArgumentException("One of the arguments is null.");
        }

        // split at back slashes
        String[] split = stripInvalid(signedKey).split("\\\\");

        // number of parts must be three
        if (split.length != 3) {
            throw new IllegalArgumentException("signedString is not readable.");
        }
        byte[] version;
        byte[] value;
        byte[] signature;
        try {
            BaseEncoding e1 = BaseEncoding.base64();

            version = e1.decode(split[0]);
            // An empty version field returns an invalid result instead of throwing, and avoids
            // reading version[0] from an empty array.
            if (version.length == 0) {
                return result;
            }

            value = e1.decode(split[1]);

            signature = e1.decode(split[2]);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("signedString is not readable.", e);
        }

        // Only protocol version 3 is accepted; sign() writes this same version byte.
        if (version[0] != 3) {
            throw new IllegalArgumentException("signedString is not readable (version mismatch).");
        }

        try {
            Signature signer = null;

            signer = Signature.getInstance("SHA256withRSA");

            signer.initVerify(certificate);

            // Only the value part is signed; the version byte is not covered by the signature.
            signer.update(value);

            if (!signer.verify(signature)) {
                // A signature mismatch is not an error: the result is returned with valid false
                // and no license text.
                return result;
            }

            result.licenseText = new String(value, "UTF-8");
            result.valid = true;

            return result;

        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | UnsupportedEncodingException e) {
            // Crypto and encoding failures are reported like unreadable input so callers handle a
            // single exception type.
            throw new IllegalArgumentException("signedString is not readable.", e);
        }
    }

    /**
     * Returns null when encoding fails, an invalid result when signing fails, otherwise a valid
     * result carrying the signed string.
     */
    public static SignedLicense sign(String licenseText, PrivateKey key) {

        SignedLicense result = new SignedLicense();
        result.licenseText = licenseText;
        result.valid = false;

        // the protocol version
        byte version[] = new byte[] {3};

        // the details text
        byte value[];
        try {
            value = licenseText.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            Logger.error(e1, "Encoding failure");
            return null;
        }


        // the signature
        byte signature[];
        try {

            // create signature
            Signature signer = null;

            signer = Signature.getInstance("SHA256withRSA");

            signer.initSign(key);

            signer.update(value);

            signature = signer.sign();

        } catch (NoSuchAlgorithmException|InvalidKeyException|SignatureException e) {
            Logger.error(e, "Encryption failure");
            return result;
        }

        String signedLicenseText = "";
        BaseEncoding e = BaseEncoding.base64();
        try {

            // Fields are joined by a single backslash, matching the split done in verify().
            signedLicenseText = String.format("%s\\%s\\%s", e.encode(version), e
                    .encode(value), e.encode(signature));

        } catch (IllegalArgumentException exception) {
            Logger.error(exception, "Encryption failure");
            return result;
        }
        result.signedString = stripInvalid(signedLicenseText);
        result.valid = true;

        return result;
    }

    /**
     * Removes leading and trailing string to obtain the key payload.
     *
     * @param details This can be the key or the details including the key.
     * @return The key text between the hash marks, not cleaned.
     */
    private static String extractPayload(String details) {
        String[] parts = details.split("#");
        String key = details;
        if (parts.length > 2) {
            key = parts[parts.length - 2];
        } else if (parts.length == 2) {
            key = parts[1];
        }
        return key;
    }

    /**
     * Removes invalid character from a string.
     *
     * @param value An unprepared license text.
     * @return Invalid characters removed.
     */
    private static String stripInvalid(String value) {
        // Same character set as LicenseText.stripInvalid; both must stay aligned so stored and
        // verified keys clean the same way.
        return value.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
    }
}
