/*
 * Builds the display label "[IAM] <user> @ <auth database>" for a connection using AWS
 * authentication.
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public class AwsDescriber implements Describer {
    public AwsDescriber() {
    }

    @Override
    public String describe(Connection4 connection) {
        return "[IAM] " + connection.getUserName() + " @ " + connection.getAuthDatabase();
    }
}
