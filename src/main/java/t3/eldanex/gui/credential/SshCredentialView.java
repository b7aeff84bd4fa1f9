/*
 * Common accessor contract for SSH connection fields, so one piece of code can edit either an
 * SshCredential, which stores the fields itself, or an SshSettings wrapped by
 * SshCredentialWrapper.
 */
package t3.eldanex.gui.credential;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;
import app.utils.ssh.SshCredentialContainer;

public interface SshCredentialView {

	ServerAddress2 getServerDescription();
	void setServerDescription(ServerAddress2 a);

	String getUsername();
	void setUsername(String s);

	SshCredentialContainer.AUTH_MODE getAuthMode();
	void setAuthMode(SshCredentialContainer.AUTH_MODE a);

	EncryptedString getSshPassword();
	void setSshPassword(EncryptedString ec);

	String getPrivateKeyPath();
	void setPrivateKeyPath(String s);

	boolean isUsePrivateKeyPassword();
	void setUsePrivateKeyPassword(boolean b);

	EncryptedString getPrivateKeyPassword();
	void setPrivateKeyPassword(EncryptedString ec);

}
