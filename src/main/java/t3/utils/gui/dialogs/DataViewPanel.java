package t3.utils.gui.dialogs;

/**
 * Authentication kinds a data view panel can present.
 */
public enum DataViewPanel
{
	USER_AND_PASSWORD,
	CLIENT_CERTIFICATE,
	SSH_USER_AND_PASSWORD,
	SSH_PRIVATE_KEY,
	KERBEROS,
	MONGODB_AWS;
}
