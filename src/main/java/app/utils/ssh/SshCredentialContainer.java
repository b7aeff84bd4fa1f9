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
		PASSWORD("Password"),
		PRIVATE_KEY("Private key");

		private final String userString;

		AUTH_MODE(String userString) {
			this.userString = userString;
		}

		/** The mode's name as shown to the user. */
		public String getUserString() {
			return userString;
		}

		/**
		 * The mode of the given name, ignoring case; PASSWORD for an unknown or empty name.
		 */
		public static AUTH_MODE fromString(String name) {
			for (AUTH_MODE mode : values()) {
				// Matching uses the enum name, not the user string, after trimming and ignoring
				// case. For example, " private_key " gives PRIVATE_KEY, but "Private key" gives
				// PASSWORD.
				if (mode.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
					return mode;
				}
			}
			// Null, empty and unknown names all fall back to PASSWORD.
			return PASSWORD;
		}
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
