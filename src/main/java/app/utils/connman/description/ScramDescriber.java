/*
 * Labels SCRAM-SHA-1 and SCRAM-SHA-256 connections alike as "<user> @ <auth database>", for
 * example "u @ admin".
 */
package app.utils.connman.description;

import app.utils.connman.Connection4;

public class ScramDescriber implements Describer {
    public ScramDescriber() {
    }

    @Override
    public String describe(Connection4 connection) {
        return connection.getUserName() + " @ " + connection.getAuthDatabase();
    }
}
