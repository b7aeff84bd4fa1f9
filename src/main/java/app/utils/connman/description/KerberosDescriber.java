/*
 * Labels a Kerberos connection as "[Kerberos] " followed by the user name, without the auth
 * database.
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public class KerberosDescriber implements Describer {
    public KerberosDescriber() {
    }

    @Override
    public String describe(Connection4 connection) {
        return "[Kerberos] " + connection.getUserName();
    }
}
