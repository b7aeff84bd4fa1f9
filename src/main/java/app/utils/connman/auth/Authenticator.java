/*
 * Contract for copying a driver credential's mechanism settings onto a Connection4.
 */
package app.utils.connman.auth;

import com.mongodb.MongoCredential;

import app.utils.connman.Connection4;

public interface Authenticator {
    void authenticate(Connection4 connection, MongoCredential credential);
}
