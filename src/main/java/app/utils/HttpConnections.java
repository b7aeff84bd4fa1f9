/*
 * Opens URL connections through the proxy in the application's settings. For HTTPS, openSecure
 * also installs a socket factory built from the application's certificates. A separate helper
 * reads the local host name.
 */
package app.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.pmw.tinylog.Logger;

import t3.utils.settings.ProxySettings;
import t3.utils.certs.CertificateLoadException;
import t3.utils.certs.SslSocketFactoryBuilder;

public class HttpConnections {

	public static URLConnection openProxied( URL url ) throws IOException {
		Proxy proxy = ProxySettings.getInstance().toProxy();
		Logger.debug( "using {0} to access {1}", proxy, url );
		// The proxy is read again on every call, so a settings change applies to the next
		// connection.
		return url.openConnection( proxy );
	}

	public static URLConnection openProxied( String url ) throws IOException {
		return openProxied( new URL(url));
	}

    public static URLConnection openSecure(String sUrl) throws IOException {
        URLConnection result = openProxied(sUrl);
        // Connections that are not HTTPS get no socket factory and are returned as they were
        // opened.
        if (result instanceof HttpsURLConnection) {
            SSLSocketFactory sslFactory;
            try {
                sslFactory = SslSocketFactoryBuilder.create().build();
            } catch (CertificateLoadException e) {
                // Wrapped so that callers handle only IOException for both connection and
                // certificate failures.
                throw new IOException(e);
            }

            ((HttpsURLConnection) result).setSSLSocketFactory(sslFactory);
        }
        return result;
    }

	public static Optional<String> getLocalHostName() {
		Optional<String> result = Optional.empty();
		try {
			// strip removes surrounding whitespace, so a name made only of spaces counts as blank.
			String hostName = InetAddress.getLocalHost().getHostName().strip();
			if (!hostName.isEmpty()) {
				result = Optional.of(hostName);
			} else Logger.warn("Blank host name found. Ignoring hostname.");
		}
		catch(UnknownHostException e) {
			Logger.warn("Local host name could not be resolved into an address");
		}
		// Empty when the name is blank or the local host cannot be resolved; both cases are only
		// logged.
		return result;
	}

}
