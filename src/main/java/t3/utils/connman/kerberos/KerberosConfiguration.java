/*
 * JAAS configuration that returns one required entry for the JDK Krb5LoginModule, whatever
 * application name is asked for.
 */
package t3.utils.connman.kerberos;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class KerberosConfiguration extends Configuration {
	Map options = new HashMap();
	private AppConfigurationEntry loginEntry;

	public KerberosConfiguration() {
		// Reuses tickets from the local ticket cache and, when none is usable, allows the module
		// to prompt through the callback handler.
		options.put("useTicketCache", "true");
		options.put("doNotPrompt", "false");

		loginEntry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
	}

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		AppConfigurationEntry[] returnValue = new AppConfigurationEntry[1];

		returnValue[0] = loginEntry;

		return returnValue;
	}
}
