/*
 * Labels an OIDC connection as "[OIDC] " plus its auth database; no user name is shown.
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public class OidcDescriber implements Describer {
    public OidcDescriber() {
    }

    @Override
    public String describe(Connection4 connection) {
        return "[OIDC] " + connection.getAuthDatabase();
    }
}
