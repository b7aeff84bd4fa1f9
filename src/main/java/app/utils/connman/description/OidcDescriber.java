package app.utils.connman.description;

import app.utils.connman.Connection;

/**
 * The OIDC label shows the auth database but not the user name.
 */
public class OidcDescriber implements Describer {
    public OidcDescriber() {
    }

    @Override
    public String describe(Connection connection) {
        return "[OIDC] " + connection.getAuthDatabase();
    }
}
