package t3.utils.certs;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.X509TrustedCertificateBlock;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

/**
 * Converts parsed PEM objects into certificates and private keys.
 */
public class PemParser
{
    /**
     * Holds the caller's list as given; each getter walks it again, so later changes to that list
     * show up in later calls.
     */
    private final List items;

    /**
     * Constructs PemParser
     *
     * @param items the parsed PEM objects
     */
    public PemParser(List items)
    {
        this.items = items;
    }

    /**
     * Returns certificates from the PEM objects.
     *
     * @return certificates which have been read
     * @throws CertificateException on parsing error
     */
    List getCertificates() throws CertificateException
    {
        List certificates = new ArrayList();

        // Items that are not certificates give null and are skipped, so a mixed PEM bundle holding
        // keys and certificates yields only the certificates.
        for (Object item : items)
        {
            X509Certificate certificate = toCertificate(item);

            if (certificate != null)
                certificates.add(certificate);
        }

        return certificates;
    }

    /**
     * Returns private keys from the PEM objects without password.
     *
     * @return private keys which have been loaded
     * @throws CertificateException on parsing error
     * @throws PKCSException on parsing error
     * @throws IOException on parsing error
     */
    List loadPrivateKeys()
            throws CertificateException, PKCSException, IOException
    {
        // A null password makes every encrypted key entry throw rather than be skipped, so one
        // encrypted key fails the whole call.
        return loadPrivateKeys(null);
    }

    /**
     * Returns private keys from the PEM objects.
     *
     * @param password password for the keys
     * @return private keys which have been loaded
     * @throws CertificateException on parsing error
     * @throws PKCSException on parsing error
     * @throws IOException on parsing error
     */
    List loadPrivateKeys(char[] password)
            throws CertificateException, PKCSException, IOException
    {
        List keys = new ArrayList();

        for (Object item : items)
        {
            // Keys come back in the same order as the PEM objects; entries that are not keys give
            // null and are left out.
            PrivateKey key = toPrivateKey(item, password);

            if (key != null)
                keys.add(key);
        }

        return keys;
    }

    /**
     * Creates X509Certificate object
     *
     * @param item X509CertificateHolder or X509TrustedCertificateBlock instance
     * @return X509Certificate object or null
     * @throws CertificateException on parsing error
     */
    private X509Certificate toCertificate(Object item)
            throws CertificateException
    {
        // Both holder forms go through the same shared converter in KeyStoreCertificates; a
        // trusted block is unwrapped to its holder first.
        if (item instanceof X509CertificateHolder)
        {
            X509CertificateHolder holder = (X509CertificateHolder) item;
            return KeyStoreCertificates.converter.getCertificate(holder);
        }

        if (item instanceof X509TrustedCertificateBlock)
        {
            X509TrustedCertificateBlock block = (X509TrustedCertificateBlock) item;
            return KeyStoreCertificates.converter.getCertificate(block.getCertificateHolder());
        }

        return null;
    }

    /**
     * Creates private key from the PEM object
     *
     * @param item
     *            instance of one of PEMEncryptedKeyPair, PEMKeyPair,
     *            PKCS8EncryptedPrivateKeyInfo, or PrivateKeyInfo
     * @param password password for the private key
     * @return instance of the PrivateKey or null
     * @throws CertificateException on parsing error
     * @throws PKCSException on parsing error
     * @throws IOException on parsing error
     */
    final PrivateKey toPrivateKey(Object item, char[] password)
            throws CertificateException, PKCSException, IOException
    {
        // An empty array counts the same as null, so a blank password can never decrypt an
        // encrypted entry.
        boolean encrypted = password != null && password.length > 0;
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();

        if (item instanceof PEMEncryptedKeyPair)
        {
            PEMEncryptedKeyPair pair = (PEMEncryptedKeyPair) item;

            // Fails early with a clear message instead of letting decryption fail on a missing
            // password.
            if (!encrypted)
                throw new CertificateException("certificate's private key requires password");

            PEMDecryptorProvider decryptor = new JcePEMDecryptorProviderBuilder().build(
                    password);

            PEMKeyPair decrypted = pair.decryptKeyPair(decryptor);
            return converter.getKeyPair(decrypted).getPrivate();
        }

        if (item instanceof PEMKeyPair)
            return converter.getKeyPair((PEMKeyPair) item).getPrivate();

        if (item instanceof PKCS8EncryptedPrivateKeyInfo)
        {
            PKCS8EncryptedPrivateKeyInfo info = (PKCS8EncryptedPrivateKeyInfo) item;

            if (!encrypted)
                throw new CertificateException("certificate's private key requires password");

            try
            {
                // The OpenSSL-style PKCS#8 decryptor is tried first; any failure at all, including
                // a wrong password, falls through to the PBE builder below.
                InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password);
                PrivateKeyInfo privateKeyInfo = info.decryptPrivateKeyInfo(decryptor);

                return converter.getPrivateKey(privateKeyInfo);
            }
            catch (Exception e)
            {
                // Exceptions from this second attempt propagate, and the first attempt's error is
                // lost.
                InputDecryptorProvider decd = new JcePKCSPBEInputDecryptorProviderBuilder().build(password);
                PrivateKeyInfo privateKeyInfo = info.decryptPrivateKeyInfo(decd);

                return converter.getPrivateKey(privateKeyInfo);
            }
        }

        // An unencrypted PKCS#8 key needs no password and converts directly.
        if (item instanceof PrivateKeyInfo)
            return converter.getPrivateKey((PrivateKeyInfo) item);

        return null;
    }
}
