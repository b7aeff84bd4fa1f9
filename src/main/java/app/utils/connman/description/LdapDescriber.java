package app.utils.connman.description;

import app.utils.connman.Connection;

/**
 * Labels an LDAP connection by its user name only.
 */
public class LdapDescriber implements Describer {
    public LdapDescriber() {
    }

    @Override
    public String describe(Connection connection) {
        return "[LDAP] " + connection.getUserName();
    }
}
