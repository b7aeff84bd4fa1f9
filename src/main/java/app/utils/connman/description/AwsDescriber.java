package app.utils.connman.description;

import app.utils.connman.Connection;

/**
 * Labels an AWS connection as "[IAM] user @ db".
 */
public class AwsDescriber implements Describer {
    public AwsDescriber() {
    }

    @Override
    public String describe(Connection connection) {
        return "[IAM] " + connection.getUserName() + " @ " + connection.getAuthDatabase();
    }
}
