package app.utils.ssh;

import t3.utils.ai.passwords.EncryptedString;

/**
 * The SSH tunnel settings a session is opened with.
 */
public interface SshCredentialContainer {

	/**
	 * How the SSH user authenticates.
	 */
	enum AUTH_MODE {
		PASSWORD,
		PRIVATE_KEY
	}

	boolean isEnabled();

	String getHost();

	int getPort();

	AUTH_MODE getAuthMode();

	String getUsername();

	EncryptedString getPassword();

	boolean isPassphraseRequired();

	EncryptedString getPassphrase();

	/**
	 * Path of the private key file.
	 */
	String getCertificatePath();

	/**
	 * Identifies the credentials, so sessions opened with the same ones can be shared.
	 */
	String getCacheKey();
}
