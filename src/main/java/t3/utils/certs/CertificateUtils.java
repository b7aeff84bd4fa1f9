/*
 * Static helpers that turn certificates into text for logging and that fetch the certificate chain
 * a remote HTTPS server presents. logFoundCertificates and fetchServerCertificates both go through
 * joinToPemString, which maps each certificate through certificateToString and concatenates the
 * results. fetchServerCertificates opens its own connection and keeps no state between calls.
 */
package t3.utils.certs;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;

public class CertificateUtils {

    /**
     * Logs found certificates
     *
     * @param source       the provider of the certificate
     * @param certificates the certificates you wish to log
     */
    public static void logFoundCertificates(String source,List certificates)
    {
        Logger.debug("{}: found {} certificates", source, certificates.size());
        // The full text is logged only when the system property key exists, whatever its value;
        // otherwise only the count is logged.
        if (System.getProperties().containsKey("3t.logCertificates"))
        {
            Logger.debug(joinToPemString(certificates));
        }
    }

    public static String toPemString(Certificate[] certificates)
    {
        return joinToPemString(Arrays.asList(certificates));
    }

    public static String joinToPemString(Collection<? extends Certificate> certificates)
    {
        // Pieces are joined with no separator, so each certificate's own text decides the line
        // breaks; an empty collection yields an empty string.
        return certificates.stream().map(CertificateUtils::certificateToString).collect(Collectors.joining());
    }

    /**
     * X509 certificates are rendered through KeyPairUtils and any other type falls back to
     * toString().
     */
    private static String certificateToString(Certificate certificate)
    {
        try
        {
            if (certificate instanceof X509Certificate)
            {
                return KeyPairUtils.printCertificateInPEMFormat(
                    (X509Certificate) certificate);
            }
            else
            {
                return certificate.toString();
            }
        }
        catch (IOException e)
        {
            // An IOException is logged and replaced with a fixed message, so one bad certificate
            // does not abort joining the rest.
            Logger.error(e);
            return "Error when trying to get a string representation of the certificate";
        }
    }

    public static Certificate[] fetchServerCertificates(URL url, Proxy proxy)
    {
        // Starts as an empty array so every failure path still returns a non-null result.
        Certificate[] serverCertificates = new Certificate[0];
        try
        {
            HttpsURLConnection httpsURLConnection;
            // A null proxy means a direct connection; a URL whose connection is not HTTPS fails
            // the cast and ends in the catch below.
            if (proxy == null)
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
            else
                httpsURLConnection = (HttpsURLConnection) url.openConnection(
                    proxy);
            // Trusts the system certificates, as the app itself does, so the certificates seen
            // match what it would trust.
            httpsURLConnection.setSSLSocketFactory(SslSocketFactoryBuilder.create().trustSystemCertificates().build());

            // The cipher suite, peer principal and server certificates are only available once the
            // handshake has completed, so connect() must come first.
            httpsURLConnection.connect();
            String logMessage = "Https Connection info:" + System.lineSeparator()
                + "Cipher suite:" + httpsURLConnection.getCipherSuite() + System.lineSeparator()
                + "Peer principal:" + httpsURLConnection.getPeerPrincipal() + System.lineSeparator()
                + "Server certificates:" + System.lineSeparator()
                + toPemString(httpsURLConnection.getServerCertificates()) + System.lineSeparator();
            // The chain is read again here, before disconnect(), because it cannot be queried on a
            // closed connection.
            serverCertificates = httpsURLConnection.getServerCertificates();
            httpsURLConnection.disconnect();
            Logger.debug(logMessage);
        }
        catch (Exception e)
        {
            // Any failure, including a refused handshake, is only logged, and the caller gets the
            // empty array.
            Logger.error(e);
        }
        return serverCertificates;
    }

}
