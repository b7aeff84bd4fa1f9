/*
 * Labels an X.509 connection as "[X.509] " plus the user name, which is passed through
 * KeyStoreCertificates.formatDistinguishedName as a distinguished name.
 */
package app.utils.connman.description;

import t3.utils.certs.KeyStoreCertificates;
import app.utils.connman.Connection4;

public class X509Describer implements Describer {
    public X509Describer() {
    }

    @Override
    public String describe(Connection4 connection) {
        return "[X.509] " + KeyStoreCertificates.formatDistinguishedName(connection.getUserName());
    }
}
