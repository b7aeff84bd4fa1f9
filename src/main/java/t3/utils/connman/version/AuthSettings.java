/*
 * Holds one connection's authentication and TLS choices as a snapshot taken when the object is
 * built. The no-argument constructor leaves every field at its default, with an empty certificate
 * password. The other constructor reads each value from a Connection4 once. The getters only read
 * these fields, and nothing changes them after construction.
 */
package t3.utils.connman.version;

import com.google.common.base.Strings;

import java.util.function.Function;

import t3.utils.certs.RootCertSource;
import app.utils.connman.Connection4;
import t3.utils.connman.client.TlsVersion;

public class AuthSettings {
	private boolean credentialed;
	private RootCertSource authMechanism;
	private String authSource = null;
	private TlsVersion tlsSettings;

	private String username;
	private boolean passwordSet;
	private String password;
	private boolean certificateAuth;
	private char[] certificatePassword = new char[]{};
	private boolean retryable = false;

	/** Creates authentication instance with no authentication. */
	public AuthSettings() {
	}

	public AuthSettings(Connection4 connection) {
		credentialed = connection.isCredentialed();
		// The SSL tab's source of trusted root certificates.
		authMechanism = connection.getCertificatePreference();
		// Without credentials, the username and password become empty strings instead of the
		// connection's values, so passwordSet below is then false.
		username = credentialed ? connection.getUsername() : "";
		password = credentialed ? connection.getPassword().getPassword() : "";
		retryable = connection.isRetryEnabled();

		// isNullOrEmpty covers both a null and an empty password, so either case gives false.
		passwordSet = !Strings.isNullOrEmpty(password);
		// Certificate authentication counts only when the connection is also credentialed.
		certificateAuth = credentialed && connection.isCertificateAuth();
		// The lambda clones the chars it is given and turns null into an empty array, so this
		// object keeps its own array and no null reaches the field through this path.
		certificatePassword = certificateAuth
			? (char[]) connection.getClientCertPassword().withChars((Function<char[], char[]>) chars -> chars != null ? chars.clone() : new char[]{})
			: new char[]{};
		authSource = connection.getAuthDatabase();
		tlsSettings = connection.getTlsVersion();
	}

	public boolean isCredentialed() {
		return credentialed;
	}

	public RootCertSource getAuthMechanism() {
		return authMechanism;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isRetryable() {
		return retryable;
	}

	public boolean isPasswordSet() {
		return passwordSet;
	}

	public boolean isCertificateAuth() {
		return certificateAuth;
	}

	public char[] getCertificatePassword() {
		return certificatePassword;
	}

	public String getAuthSource() {
		return authSource;
	}

	public TlsVersion getTlsSettings() {
		return tlsSettings;
	}
}
