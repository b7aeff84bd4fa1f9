package app.utils.ssh;

import java.net.Proxy;

/**
 * A connection that may be reached through an SSH tunnel and a proxy.
 */
public interface ConnectionInfo {

	/**
	 * Its cache key decides which sessions may be shared.
	 */
	SshCredentialContainer getSshCredentialsContainer();

	Proxy getProxy();
}
