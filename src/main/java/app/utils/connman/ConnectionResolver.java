/*
 * Abstract ConnectionManager specialisation whose own abstract hooks take or return Connection4,
 * covering URI parsing and formatting, lookup by UUID and asynchronous connect. describeConnection
 * bridges the base class's Connection2 signature to formatConnection by casting.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import t3.utils.connman.parser.UriParseException;

public abstract class ConnectionResolver extends ConnectionManager {

    @Override
    abstract Pair parseUri(String connectionUri) throws UriParseException;

    @Override
    abstract List parseList(String connectionUris);

    abstract String formatConnection(Connection4 connection, boolean includeUsername,
            boolean includePassword, boolean includeFolders, boolean includeExtensions);

    @Override
    abstract String toUriStrings(Collection connections, boolean includeUsername,
            boolean includePassword, boolean includeFolders, boolean includeExtensions);

    abstract Connection4 getConnection(UUID connectionId);

    abstract ListenableFuture connectAsync(Connection4 connection, ErrorReporter owner);

    @Override
    String describeConnection(Connection2 connection, boolean includeUsername, boolean includePassword,
            boolean includeFolders, boolean includeExtensions) {
        // The cast requires any Connection2 passed here to be a Connection4; any other kind throws
        // ClassCastException.
        return formatConnection(((Connection4) connection), includeUsername, includePassword, includeFolders,
                includeExtensions);
    }

}
