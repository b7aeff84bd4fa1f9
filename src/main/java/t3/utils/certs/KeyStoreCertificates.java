/*
 * Static helpers that read certificates and private keys from PEM files and key stores, and that
 * turn certificate subjects into display strings. PEM text is read by RetryingPemParser into a
 * list of raw objects held by PemParser, which then yields certificates and keys. readCredentials
 * and extractCertificateInfo both build on readPemFile. The formatting helpers rewrite a
 * distinguished name as comma-joined type=value pairs and pull the CN value out of such a name.
 */
package t3.utils.certs;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.commons.math3.util.Pair;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.pkcs.PKCSException;
import org.pmw.tinylog.Logger;

import app.utils.ExceptionMessages;
import t3.utils.certs.providers.CertificateProviderException;

public class KeyStoreCertificates {

    /**
     * Shared by all callers; the static block below sets its provider once, when the class is
     * loaded.
     */
    protected static final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();

    static {
        converter.setProvider(new BouncyCastleProvider());
    }

    public static String formatSubjectName(X509Certificate cert) {

        // The name is formatted either way. For other certificate implementations a warning is
        // logged, since their subject rendering may differ.
        if (!(cert.getClass().getSimpleName().equals("X509CertificateObject"))) {
            Logger.warn("certificate is of type {0}, subject name MAY be in the wrong format", cert.getClass().getSimpleName());
        }
        return formatDistinguishedName(cert.getSubjectDN().getName());
    }

    /**
     * The distinguished name as "type=value" pairs joined by commas, with "E" written as
     * "emailAddress"; a name that can't be parsed is returned as it is.
     */
    public static String formatDistinguishedName(String distinguishedName) {
        try {
            // LdapName lists RDNs starting from the rightmost one, so the order is reversed:
            // "CN=a,O=b,E=x" becomes "emailAddress=x,O=b,CN=a".
            return new LdapName(distinguishedName).getRdns().stream()
                    .map(rdn ->
                            rdn.getType().replaceAll("^E$", "emailAddress") + "=" + rdn.getValue().toString())
                    .collect(Collectors.joining(","));
        } catch (InvalidNameException e) {
            // by default use the raw value
            return distinguishedName;
        }
    }


    /**
     * pattern to extract common name from a certificate subjectName
     */
    public static final Pattern commonNamePattern = Pattern.compile("CN=(?<CN>.+?)((?<!\\\\),.*)?$");


    /**
     * Takes the text after the first "CN=" up to the first comma not preceded by a backslash, or
     * up to the end. For example, "CN=web,O=org" gives "web", "O=x,CN=y" gives "y", and
     * "CN=a\,b,O=x" gives "a\,b" with the escape kept. A name without "CN=" is returned unchanged.
     */
    public static String extractCommonName(String subjectName) {
        Matcher matcher = commonNamePattern.matcher(subjectName);
        if (matcher.find()) {
            return matcher.group("CN");
        } else {
            return subjectName;
        }
    }


    /**
     * load certificates and private keys from PEM client certificate file
     *
     * @param clientCertificateFile path to cert file
     * @return pair of private keys and certificates
     */
    public static Pair readCredentials(String clientCertificateFile, char[] password) throws CertificateException {

        try {
            PemParser parseResult = readPemFile(clientCertificateFile);
            List<X509Certificate> certificates = parseResult.getCertificates();
            List<PrivateKey> privateKeys = parseResult.loadPrivateKeys(password);
            Logger.debug("Client Certificate File {0}: Found {1} certificates and {2} private keys",
                    clientCertificateFile, certificates.size(), privateKeys.size());
            // The pair holds the private keys first and the certificates second; build reads them
            // in that order.
            return new Pair(privateKeys, certificates);
        } catch (IOException | PKCSException e) {
            // File read and key decryption failures both surface as CertificateException, with the
            // cause kept.
            throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
        }

    }

    /**
     * load certificates and private keys from PEM file
     *
     * @param clientCertificateFile path to cert file
     * @return the parsed PEM objects
     */
    public static PemParser readPemFile(String clientCertificateFile) throws CertificateException, IOException {
        // The reader uses the platform default charset and is closed after parsing, also when
        // parsing fails.
        try (FileReader fileReader = new FileReader(clientCertificateFile)) {
            return parsePemObjects(fileReader);
        }
    }

    public static PemParser parsePemObjects(Reader pemContent) throws CertificateException {
        try {
            // Reads until readObject returns null at end of input. Unrecognised blocks are skipped
            // by RetryingPemParser instead of ending the read.
            PEMParser parser = new RetryingPemParser(pemContent);
            Object pemObject = parser.readObject();
            List<Object> pemObjects = new ArrayList<>();
            while (pemObject != null) {
                pemObjects.add(pemObject);
                pemObject = parser.readObject();
            }
            return new PemParser(pemObjects);
        } catch (IOException e) {
            throw new CertificateException("error reading from PEM file: " + e.getMessage(), e);
        }
    }

    /**
     * writes the certificates followed by the private keys as PEM text
     */
    public static String toPemString(List<PrivateKey> privateKeys, List<X509Certificate> certificates) throws IOException {
        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter writer = new JcaPEMWriter(stringWriter);
        for (X509Certificate certificate : certificates) {
            writer.writeObject(certificate);
        }
        for (PrivateKey privateKey : privateKeys) {
            writer.writeObject(privateKey);
        }
        // Closing flushes the PEM writer into the StringWriter; reading the buffer earlier could
        // miss buffered text.
        writer.close();
        return stringWriter.getBuffer().toString();
    }

    /**
     * extract information about certificates from a CA or client certificate file
     *
     * @param clientCaCertificateFile file path
     * @return ProviderConfig
     */
    public static ProviderConfig extractCertificateInfo(String clientCaCertificateFile) {
        // Starts empty, so a failed read returns no names together with the error text.
        String[] certs = {};
        String fileError = null;
        try {
            PemParser pemParser = readPemFile(clientCaCertificateFile);
            List<X509Certificate> certificates = pemParser.getCertificates();
            if (certificates.isEmpty()) {
                // A file without certificates goes through the same catch, and so gets the same
                // error text, as an unreadable file.
                throw new Exception("No certificates found");
            }
            certs = certificates.stream()
                    .map(certificate -> {
                        // A certificate whose subject can't be formatted is dropped instead of
                        // failing the whole list.
                        try {
                            return formatSubjectName(certificate);
                        } catch (Exception e) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .toArray(String[]::new);
        } catch (Throwable e) {
            // Everything is caught, so this method never throws. A CertificateProviderException is
            // unwrapped one level to report its cause. The error text is the file name, a blank
            // line, then the formatted exception message.
            Throwable cause = e;
            if (cause instanceof CertificateProviderException) {
                if (cause.getCause() != null) {
                    cause = cause.getCause();
                }
            }
            Logger.error(cause, "Failed to extract certificate information");
            fileError = String.format("Error extracting certificates from '%s'\n\n%s", clientCaCertificateFile, ExceptionMessages.formatMessage(cause, (java.util.function.Function<Throwable, String>) Throwable::getMessage));
        }
        return new ProviderConfig(certs, fileError);
    }


    public static List<Certificate> listKeyStoreCertificates(KeyStore systemKeyStore) throws KeyStoreException {

        List<Certificate> list = new ArrayList<>();
        // Aliases whose entry has no certificate are skipped, so the list can be shorter than the
        // alias count.
        for (Iterator<String> it = Collections.list(systemKeyStore.aliases()).iterator(); it.hasNext(); ) {
            String alias = it.next();
            Certificate certificate = systemKeyStore.getCertificate(alias);
            if (certificate != null) {
                list.add(certificate);
            }
        }

        return list;
    }

    public static PrivateKey readPrivateKey(Object clientKey, char[] keyPassword) throws CertificateException, PKCSException, IOException {

        // An empty PemParser is created only to reuse its key conversion for one object.
        return new PemParser(Collections.emptyList()).toPrivateKey(clientKey, keyPassword);

    }
}
