/*
 * Posts a form-encoded string to any URL through the proxied connection helper and returns the
 * HTTP status code; I/O and certificate errors propagate to the caller.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.pmw.tinylog.Logger;

import t3.utils.certs.CertificateLoadException;
import app.utils.HttpConnections;

public class HttpPoster {

	public static int post(String payload, String url ) throws IOException, CertificateLoadException {
		HttpURLConnection connection = (HttpURLConnection) HttpConnections.openProxied( url );
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		// writeBytes keeps only the low byte of each char, so this character count matches the
		// body length only for single-byte text such as URL-encoded data.
		connection.setRequestProperty("Content-Length",String.valueOf(payload.length()));
		connection.setDoOutput(true);
		connection.setDoInput(true);
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream( connection.getOutputStream() );
			dos.writeBytes(payload);
		} finally {
			if (dos!=null) { dos.close(); }
		}
		final int responseCode = connection.getResponseCode();
		if ( responseCode != 200 ) {
			Logger.error("Response not OK: " + responseCode + " " + connection.getResponseMessage() );
		}
		return responseCode;
	}

}
