/*
 * Holds a snapshot of one connection's settings as plain fields, filled once by the copying
 * constructor and read back through getters; nothing in the class changes them afterwards. The
 * no-argument constructor, or a null source, keeps the defaults: DEFAULT mode, an empty password
 * array, false flags, and null strings and hosts.
 */
package app.utils.connman;

import java.util.function.Function;

public class ConnectionContext {
	private AuthMechanism mode = AuthMechanism.DEFAULT;
	private String name;
	private String userName;
	private char[] password = new char[0];
	private String[] hosts;
	private String authDatabase;
	private String sshHost;
	private String sshUser;
	private boolean enabled;
	private String replicaSetName;
	private boolean useTls;
	private boolean useSsh;
	private boolean useSrv;
	
	public ConnectionContext() { }
	
	public ConnectionContext(Connection4 conn) {
		if(conn == null) { return; }
		mode = conn.getAuthenticationMode();
		name = conn.getUserDB();
		// placeholder user name for connections without a user
		if(conn.getUserName().equals("<3t__user>")) {
			userName = "";
		} else {
			userName = conn.getUserName();
		}
		// The password is read through withChars, and the function returns a clone, so this
		// context holds its own array; a null source array becomes an empty one.
		password = (char[]) conn.getPassword().withChars((java.util.function.Function<char[], char[]>) pw -> {
			if(pw != null) { return pw.clone(); }
			else { return new char[0]; }
		});
		// Each field takes the value of the getter on its own line, and the getter name does not
		// always match the field, e.g. sshUser comes from getKerberosKDC.
		sshUser = conn.getKerberosKDC();
		sshHost = conn.getKerberosRealm();
		authDatabase = conn.getKerberosServiceName();
		enabled = conn.isKerberosHostnameCanonicalization();
		replicaSetName = conn.getSessionToken();
		hosts = conn.getServerNames();
		useTls = conn.isFlagTwo();
		useSsh = conn.isFlagOne();
		useSrv = conn.isUseIdTokenForOidc();
	}

	public AuthMechanism getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the held array itself, so a caller that changes it changes this context's password.
	 */
	public char[] getPassword() {
		return password;
	}

	public String getSshUser() {
		return sshUser;
	}

	public String getSshHost() {
		return sshHost;
	}

	public String getAuthDatabase() {
		return authDatabase;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getReplicaSetName() {
		return replicaSetName;
	}

	public String[] getHosts() {
		return hosts;
	}

	public boolean isUseSsh() {
		return useSsh;
	}

	public boolean isUseTls() {
		return useTls;
	}

	public boolean isUseSrv() {
		return useSrv;
	}
}
