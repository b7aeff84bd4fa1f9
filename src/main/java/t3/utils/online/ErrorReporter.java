/*
 * Reports errors to a fixed endpoint as URL-encoded form posts. sendReport turns a BSON document
 * into indented JSON, wraps it in an "er" form field and hands it to postPayload. postPayload
 * opens a proxied connection and returns the HTTP status. sendReport logs the checked failures
 * instead of throwing them.
 */
package t3.utils.online;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.utils.certs.CertificateLoadException;
import app.utils.HttpConnections;
import app.utils.DocLinks;

public class ErrorReporter {

    private ErrorReporter() {
    }

    public static void sendReport(final Document errorNotice) {
        if(errorNotice==null) {
            Logger.error("Cannot send error report as expected report is null");
            return;
        }
        // A missing _id gets a fresh ObjectId, which changes the caller's document.
        if ( errorNotice.get("_id")==null ) {
            errorNotice.append("_id", new ObjectId() );
        }
        String contents = errorNotice.toJson(JsonWriterSettings.builder().indent(true).build());
        String payload = null;
		try {
			// URL-encoded text is pure ASCII, so postPayload's character-based Content-Length
			// matches the bytes written.
			payload = "er=" + URLEncoder.encode(contents, StandardCharsets.UTF_8);
			postPayload(payload);
		} catch (UnsupportedEncodingException e) {
			Logger.error(e, "Could not send Document due to unsupported encoding (UTF-8)");
		} catch ( IOException e1 ) {
			Logger.error(e1, "Could not post document to error server"); 
		} catch ( CertificateLoadException e2) {
			Logger.error(e2,"Could not post document due to SSL error");
		}
    }

	public static int postPayload( String payload) throws IOException, CertificateLoadException {
		// Anything not starting with "er=", including null, returns 400 without opening a
		// connection.
		if ( (payload != null && payload.startsWith("er=") )) {
			HttpURLConnection connection = (HttpURLConnection) HttpConnections.openProxied( DocLinks.ermUrl.asString() );
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",String.valueOf(payload.length()));
			connection.setDoOutput(true);
			connection.setDoInput(true);
			try (DataOutputStream dos = new DataOutputStream( connection.getOutputStream() )) {
				dos.writeBytes(payload);
			}
			// The body stream is already closed here; a non-200 status is logged but still
			// returned.
			final int responseCode = connection.getResponseCode();
			if ( responseCode != 200 ) {
				Logger.error("Response not OK: " + responseCode + " " + connection.getResponseMessage() );
			} 
			return responseCode;
		}
		Logger.error("Bad Request payload to error server");
		return 400; 
	}
}
