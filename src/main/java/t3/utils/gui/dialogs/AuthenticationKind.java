package t3.utils.gui.dialogs;

/**
 * Authentication kinds a dialog can present.
 */
public enum AuthenticationKind
{
	/**
	 * The order differs from AuthPromptType, so ordinals of the two don't match.
	 */
	USER_AND_PASSWORD,
	CLIENT_CERTIFICATE,
	SSH_USER_AND_PASSWORD,
	SSH_PRIVATE_KEY,
	KERBEROS,
	MONGODB_AWS;
}
