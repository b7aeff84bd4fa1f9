/*
 * Presents an SshSettings object as an SshCredentialView by forwarding each getter and setter to
 * it, so edits made through the view land directly on the wrapped settings and nothing is copied.
 * No name or timestamp is kept here, unlike in SshCredential. Every call reads the field current
 * at that moment, so swapping the object with setCredential redirects all later calls.
 */
package t3.eldanex.gui.credential;

import t3.utils.ai.passwords.EncryptedString;
import t3.utils.connman.server.ServerAddress2;
import app.utils.ssh.SshCredentialContainer;
import app.utils.ssh.SshSettings;

public class SshCredentialWrapper implements SshCredentialView {

	/**
	 * Not final and never checked; while it is null every view method throws NullPointerException.
	 */
	private SshSettings credential;


	public SshCredentialWrapper(SshSettings credential) {
		this.credential = credential;
	}

	public SshSettings getCredential() {
		return credential;
	}

	/**
	 * Later view calls go to the new settings; changes already made stay on the old object.
	 */
	public void setCredential(SshSettings cred) {
		this.credential = cred;
	}

	@Override
	public ServerAddress2 getServerDescription() {
		return credential.getServerDescription();
	}

	@Override
	public void setServerDescription(ServerAddress2 a) {
		credential.setServerDescription(a);
	}

	@Override
	public String getUsername() {
		return credential.getUsername();
	}

	@Override
	public void setUsername(String s) {
		credential.setUsername(s);
	}

	@Override
	public SshCredentialContainer.AUTH_MODE getAuthMode() {
		return credential.getAuthMode();
	}

	@Override
	public void setAuthMode(SshCredentialContainer.AUTH_MODE a) {
		credential.setAuthMode(a);
	}

	@Override
	public EncryptedString getSshPassword() {
		return credential.getSshPassword();
	}

	@Override
	public void setSshPassword(EncryptedString ec) {
		credential.setSshPassword(ec);
	}

	@Override
	public String getPrivateKeyPath() {
		return credential.getPrivateKeyPath();
	}

	@Override
	public void setPrivateKeyPath(String s) {
		credential.setPrivateKeyPath(s);
	}

	@Override
	public boolean isUsePrivateKeyPassword() {
		return credential.isUsePrivateKeyPassword();
	}

	@Override
	public void setUsePrivateKeyPassword(boolean b) {
		credential.setUsePrivateKeyPassword(b);
	}

	@Override
	public EncryptedString getPrivateKeyPassword() {
		return credential.getPrivateKeyPassword();
	}

	@Override
	public void setPrivateKeyPassword(EncryptedString ec) {
		credential.setPrivateKeyPassword(ec);
	}
}
