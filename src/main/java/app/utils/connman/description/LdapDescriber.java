/*
 * Labels an LDAP connection as "[LDAP] " plus the user name; the auth database is omitted.
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public class LdapDescriber implements Describer {
    public LdapDescriber() {
    }

    @Override
    public String describe(Connection4 connection) {
        return "[LDAP] " + connection.getUserName();
    }
}
