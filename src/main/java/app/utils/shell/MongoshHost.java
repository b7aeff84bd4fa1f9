package app.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.cyretor.MongoCliTool;
import app.utils.FileLocation;
import app.utils.NameValidator;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReporter;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.connman.connector.CursorContext;
import t3.utils.javascript.JsWriter;
import t3.utils.proxy.ProxyProtocol;
import app.utils.ssh.SocksProxyForward;
import app.utils.ssh.SshException;
import app.utils.ssh.SshSession;
import app.utils.document.DocumentField2;
import t3.common.net.oidc.server.LocalAuthServer;

/**
 * The MongoshHost class implements communication with a mongosh shell.<br>
 */
public class MongoshHost
        extends ScriptExecutor
    {
    /**
     * SSH session for the connection, set only when SSH is enabled; it is not cleared on close,
     * only its proxy claim is released.
     */
    private SshSession tunnel;
    /**
     * Identity token handed to both acquireSocksProxy and releaseSocksProxy, so the session can
     * match this host's release to its own acquire.
     */
    private final Object tunnelLock = new Object();
    /**
     * Local SOCKS forward whose port becomes the proxyPort URI option when SSH is enabled.
     */
    private SocksProxyForward tunnelForward;

    /**
     * Matches lines that start with three or more dots followed by whitespace; "... x" and "....
     * x" match, "..x" and "...x" do not.
     */
    private static final Pattern continuationPattern = Pattern.compile("^(\\.{3,}\\s).*");


    public MongoshHost(
            Connection3 aHost, String aMongoPath, Runnable aFinalizer, MongoCliTool aMct, Supplier<String> aDebugSource
                      )
        {
        super(aHost, aMongoPath, aFinalizer, aMct, aDebugSource);
        }

    @Override
    protected String getExecutableName()
        {
        return "mongosh";
        }

    @Override
    protected String getExtensionResourceName()
        {
        return "mega_mongosh_utils.min.js";
        }

    /**
     * Releases this host's claim on the SOCKS proxy before the base class closes its own
     * forwarders.
     */
    @Override
    protected void closeForwarders()
        {
        if ( tunnel != null )
            tunnel.releaseSocksProxy( tunnelLock );

        super.closeForwarders();
        }

    /**
     * Runs two standalone scripts after startup: the first removes depth, array and string length
     * caps on printed values so results are not truncated, and the second turns telemetry off.
     */
    @Override
    protected void prepareShell()
        {
        // Disable result maximums
        runQueryWithoutState("""
               (function(){
                 util.inspect.defaultOptions.depth = Infinity;
                 util.inspect.defaultOptions.maxArrayLength = Infinity;
                 util.inspect.defaultOptions.maxStringLength = Infinity;
                 config.set('inspectDepth', Infinity);
               })()
               """);
        // Disable telemetry
        runQueryWithoutState("""
               (function(){
                 config.set('enableTelemetry', false);
               })()
               """);
        }

    @Override
    protected void initializeSession(
            Connection3 aHost, String aDb, List<ServerAddress> aHosts, ShellOutputCollector aOut, ErrorReporter aRpt
                          ) throws SshException
        {
        // The same message is shown now and logged later together with the connect outcome.
        String connectMsg = "Connecting shell to \"" + aHost.getName() + "\"";
        aRpt.showMessage( connectMsg );
        final Connection4 c = aHost.getInfo();
        // Any earlier forward claim is released before a new one is acquired, and this must
        // precede buildConnectionOptions, which reads tunnelForward's local port.
        if ( c.isSshEnabled() )
            {
            closeForwarders();
            tunnel = SshSession.getOrOpenSession( c );
            tunnelForward = tunnel.acquireSocksProxy( tunnelLock );
            }

        // A null or blank database falls back to "test"; for example aDb "  " connects to "test".
        String mongoDbName = "test";
        if ( ! Strings.nullToEmpty( aDb ).trim().isEmpty() )
            mongoDbName = aDb;

        // Build up our connection
        final List<FileLocation> params = buildConnectionOptions( c, aHosts.size() > 1 );

        StringBuilder connectString = new StringBuilder();
        connectString.append( "db = new Mongo(\"mongodb://" );
        connectString.append( aHosts.stream().map( ScriptExecutor::hostAndPort ).collect( Collectors.joining( "," ) ) );
        connectString.append( buildUriOptions( params ) );
        // The database name sits inside a JavaScript string literal, so it is escaped with
        // JsWriter first.
        connectString.append( "\").getDB(\"" ).append( JsWriter.escape( mongoDbName ) ).append( "\")" );
        ShellOutput connectResults = runCommand( new ShellCommand( connectString.toString(), true ) );
        // Only output that ends with the database name plus a newline counts as a successful
        // connect; an error message or any other text counts as failure.
        boolean connectSucceeded = connectResults.getText().endsWith( mongoDbName + "\n" );
        if ( connectSucceeded )
            aOut.append( connectResults.getText(), connectResults.getShellStatus() );
        else
            // Report failure
            aOut.appendResult( connectResults );
        aRpt.log(connectMsg, connectSucceeded, null, false);
        if ( connectSucceeded )
            {
            // Read preference is set only for multi-host lists, matching buildConnectionOptions,
            // which adds replicaSet only in that case.
            if ( aHosts.size() > 1 )
                CursorContext.readPreferenceMode( c ).ifPresent( aReadPreference -> {
                    final StringBuilder sb = new StringBuilder();
                    sb.append( "db.getMongo().setReadPref(\"" ).append( aReadPreference.toUriString() ).append(
                            "\""
                                                                                                              );
                    // Tag sets are passed only for non-primary modes, so SECONDARY gives
                    // setReadPref("<mode>", <tags>) while PRIMARY gives setReadPref("<mode>"); the
                    // tag string is inserted as raw JavaScript.
                    if ( ReadPreferenceMode.PRIMARY != aReadPreference )
                        sb.append( ", " ).append( c.getReadPreferenceTags() );
                    sb.append( ")" );
                    aOut.appendResult( runCommand( new ShellCommand( sb.toString(), false ) ) );
                } );

            // Set cluster WriteConcern
            if ( c.getWriteConcern() != null && hasWriteConcern( c ) )
                {
                applyWriteConcern( aOut, c );
                }

            // Authentication is tried only after a successful connect; every branch ends in
            // initShell so a fresh prompt appears, and a failed login also sends "exit".
            if ( c.isAuthRequired() )
                {
                // Authentication is needed
                String authMsg = "Authenticating shell";
                aRpt.showMessage( authMsg );

                // If the auth db exists and is different from the currently selected one run auth with redirection
                final boolean redirectAuthDb =
                        c.getAuthDatabase() != null && ! c.getAuthDatabase().equals( mongoDbName );

                if ( redirectAuthDb )
                    {
                    // Setup redirection
                    runDatabase( c.getAuthDatabase(), false );

                    // Run auth
                    ShellOutput o = null;
                    // OIDC logins go through authenticateWithPortLock so they are serialized on
                    // LocalAuthServer.portLock; other mechanisms run directly.
                    if ( c.getAuthMechanism() == AuthMechanism.OIDC )
                        {
                        o = authenticateWithPortLock( c );
                        }
                    else
                        {
                        o = runQueryWithoutState( AuthScripts.authCommandFor( c ) );
                        }
                    // Inspect the response
                    boolean ok = isOkResponse( o );
                    aRpt.log(authMsg, ok, null, false);
                    if ( ok )
                        {
                        aOut.appendResult( new ShellOutput( "authenticated\n", shellStatus ) );
                        // Turn off redirection
                        runDatabase( mongoDbName, false );
                        // Show a new prompt
                        initShell( aOut, aRpt );
                        }
                    else
                        {
                        // The failure text is built from the connection and the trimmed shell
                        // output; nullToEmpty covers output without text.
                        final String msg = AuthScripts.authFailureMessage( c, Strings.nullToEmpty( o.getText() ).strip() );
                        aOut.appendResult( new ShellOutput( msg, shellStatus ) );
                        initShell( aOut, aRpt );
                        // Fail hard
                        runQueryWithoutState( "exit" );
                        }
                    }
                else
                    {
                    // No redirect
                    ShellOutput o = runQueryWithoutState( AuthScripts.authCommandFor( c ) );
                    // Inspect the response
                    boolean ok = isOkResponse( o );
                    aRpt.log(authMsg, ok, null, false);
                    // Status for the appended messages comes from the auth output itself.
                    final ShellStatus shellStatus = o.getShellStatus();
                    if ( ok )
                        {
                        aOut.appendResult( new ShellOutput( "authenticated\n", shellStatus ) );
                        // Show a new prompt
                        initShell( aOut, aRpt );
                        }
                    else
                        {
                        // This branch reports a fixed message and does not include the shell's own
                        // error text.
                        aOut.appendResult( new ShellOutput( "authentication failed, please review connection settings.\n", shellStatus ));
                        // Show a new prompt
                        initShell( aOut, aRpt );
                        // Fail hard
                        runQueryWithoutState( "exit" );
                        }
                    }
                }
            else
                initShell( aOut, aRpt );
            }
        else
            {
            // Even on a failed connect a prompt is drawn so the reported failure is followed by
            // one, and then the shell is ended.
            initShell( aOut, aRpt );
            // Fail hard
            runQueryWithoutState( "exit" );
            }
        }

    /**
     * Emits only the parts that are set: a numeric w is written bare, any other w is quoted, and
     * each part but j carries a trailing comma, which JavaScript object literals accept. For
     * example w=2, wtimeout=500, j=true gives setWriteConcern({w:2,wtimeout:500,j:true}), and w
     * "majority" alone gives setWriteConcern({w:"majority",}).
     */
    private void applyWriteConcern(ShellOutputCollector aOut, Connection4 c)
        {
        final StringBuilder sb = new StringBuilder();
        sb.append( "db.getMongo().setWriteConcern({" );

        if (c.getWriteConcern().getWObject() != null) {
            final Object w = c.getWriteConcern().getWObject();
            sb.append( "w:" ).append( w instanceof Number ? String.valueOf( w ) : "\"" + w + "\"" ).append( "," );
        }
        if (c.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
            sb.append( "wtimeout:" ).append( c.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) ).append( "," );
        }
        if (c.getWriteConcern().getJournal() != null) {
            sb.append( "j:" ).append( c.getWriteConcern().getJournal() );
        }

        sb.append( "})" );
        aOut.appendResult( runCommand( new ShellCommand( sb.toString(), false ) ) );
        }

    /**
     * True when any of w, wtimeout or journal is set; the caller must ensure getWriteConcern is
     * non-null.
     */
    private static boolean hasWriteConcern(Connection4 c)
        {
        return c.getWriteConcern().getWObject() != null || c.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null || c.getWriteConcern().getJournal() != null;
        }

    /**
     * Waits up to one minute for LocalAuthServer.portLock and runs the login while holding it. A
     * timeout returns an explanatory ShellOutput instead of throwing. Any exception, including
     * interruption or a failing login script, is logged, its message is returned, and the lock is
     * released if held. Neither of those outputs has an ok field, so isOkResponse treats them as
     * failed logins.
     */
    private ShellOutput authenticateWithPortLock(Connection4 c)
        {
        try {
            Logger.warn("MongoshHost: Try Lock Port 27097: " + Thread.currentThread().getName());
            boolean haveLock = LocalAuthServer.portLock.tryLock(1, TimeUnit.MINUTES);
            if ( haveLock )
                {
                Logger.warn("MongoshHost: Lock Acquired 27097: " + Thread.currentThread().getName());
                ShellOutput output = runQueryWithoutState(AuthScripts.authCommandFor(c));
                Logger.warn("MongoshHost: Unlock Lock 27097: " + Thread.currentThread().getName());
                LocalAuthServer.portLock.unlockIfHeld();
                return output;
                }
            else
                {
                Logger.warn("MongoshHost: Lock Not Acquired 27097: " + Thread.currentThread().getName());
                return new ShellOutput("Did not manage to run authentication, port 27097 is locked.", getShellStatus());
                }
            }
        catch (Exception ex)
            {
            Logger.error(ex);
            ShellOutput output = new ShellOutput(ex.getMessage(), getShellStatus());
            LocalAuthServer.portLock.unlockIfHeld();
            return output;
            }
        }

    /**
     * The first option is prefixed with "/?" and later ones with "&", and values are URL-encoded
     * as UTF-8. For example [(tls,true),(appName,"my app")] gives "/?tls=true&appName=my+app", and
     * an empty list gives "", so the URI ends after the hosts.
     */
    private String buildUriOptions(List<FileLocation> aParams)
        {
        final StringBuilder sb = new StringBuilder();
        for (FileLocation i : aParams)
            {
            if (sb.isEmpty())
                sb.append( '/' ).append( '?' );
            else
                sb.append( '&' );
            sb.append( i.getName() ).append( '=' ).append(
                    URLEncoder.encode( i.getValue(), StandardCharsets.UTF_8 ));
            }
        return sb.toString();
        }

    /**
     * Options are collected in insertion order, which becomes their order in the URI query.
     */
    private List<FileLocation> buildConnectionOptions(Connection4 aConn, boolean aUseReplicaSet )
        {
        final List<FileLocation> params = new LinkedList<>();

        // Connect over SOCKS
        if ( aConn.isSshEnabled() )
            {
            // SSH takes precedence over a configured proxy: the shell is pointed at the local end
            // of the forward acquired in initializeSession.
            params.add( new FileLocation( "proxyHost", "localhost" ) );
            params.add( new FileLocation( "proxyPort", "" + tunnelForward.getLocalPort() ) );
            }
        else if ( aConn.getProxyProtocol() == ProxyProtocol.SOCKS && ! aConn.getProxyHost().isEmpty()
                && aConn.getProxyPort() != 0 )
            {
            // A configured proxy is used only when its protocol is SOCKS, its host is non-empty
            // and its port is non-zero.
            params.add( new FileLocation( "proxyHost", aConn.getProxyHost() ) );
            params.add( new FileLocation( "proxyPort", "" + aConn.getProxyPort() ) );
            }

        // Replica set name, if there should be one
        if ( ! Strings.isNullOrEmpty( aConn.getReplicaSetName() ) && aUseReplicaSet )
            params.add( new FileLocation( "replicaSet", aConn.getReplicaSetName() ) );

        // TLS
        if ( aConn.isTlsEnabled() )
            {
            params.add( new FileLocation( "tls", "true" ) );

            // FROM_FILE passes the configured CA file and FROM_OS passes a file extracted from the
            // OS store. If that extraction throws IOException, the error is logged and no CA
            // option is added. Any other source disables certificate validation instead.
            switch ( aConn.getCertificateAuthoritySource() )
                {
                case FROM_FILE:
                    params.add( new FileLocation( "tlsCAFile", aConn.getCaFile() ) );
                    break;
                case FROM_OS:
                    try {
                        String osCaFile = aConn.getCertFilePath();
                        Logger.debug("Using certificate extracted from OS store: {0}", osCaFile);
                        params.add(new FileLocation("tlsCAFile", osCaFile));
                    } catch (IOException e) {
                        Logger.error(e, "Failed to extract certificate into temporary file");
                    }
                    break;
                default:
                    params.add( new FileLocation( "tlsAllowInvalidCertificates", "true" ) );
                    break;
                }

            if ( aConn.isAllowInvalidHostnames() )
                params.add( new FileLocation( "tlsAllowInvalidHostnames", "true" ) );

            // Client certificate file
            String caf = aConn.getClientCertificateFile();
            // A client certificate is added only for a non-empty path, and its password only
            // alongside a certificate file.
            if ( ! Strings.isNullOrEmpty( caf ) )
                {
                params.add( new FileLocation( "tlsCertificateKeyFile", caf ) );
                // Password for the certificate file, if supplied
                if ( aConn.hasClientCertificatePassword() )
                    {
                    params.add( new FileLocation( "tlsCertificateKeyFilePassword",
                            aConn.getClientCertificatePassword().getPassword() ) );
                    }
                }
            }

        // LoadBalanced mode
        if ( ClusterConnectionMode.LOAD_BALANCED.equals( aConn.getClusterConnectionMode() ) )
            params.add( new FileLocation( "loadBalanced", "true" ) );

        // retryWrites is emitted only to turn it off, so the shell's default applies otherwise.
        if ( !aConn.isRetryWrites() )
            params.add( new FileLocation( "retryWrites", "false" ) );

        if ( aConn.isLoadBalanced() )
            params.add( new FileLocation( "loadBalanced", "true" ) );

        // appName is added only when non-empty.
        if ( ! aConn.getAppName().isEmpty() )
            params.add( new FileLocation( "appName", aConn.getAppName() ) );

        return params;
        }

    /**
     * Parses the first JSON object in the output and accepts only a numeric ok whose int value is
     * 1. For example {ok: 1} and {ok: 1.0} give true, while {ok: 0}, a string ok, a missing ok,
     * unparsable text or null output give false.
     */
    private boolean isOkResponse(ShellOutput aJsonString)
        {
        if (aJsonString == null) return false;

        DocumentField2 cr = parseDocumentField( extractJsonObject( aJsonString.getText() ) );
        if ( cr == null || cr.getChild( "ok" ) == null || ! ( cr.getChild( "ok" ).getValue() instanceof Number ) )
            return false;
        else
            return ( (Number) cr.getChild( "ok" ).getValue() ).intValue() == 1;
        }

    @Override
    protected String redirectQueriesScript()
        {
        return "__t3_setRedirectFindQuery();\n";
        }

    /**
     * Read from the shell until the given prompt shows up on a line,
     * printed together with the fixed suffix "> ".<br>
     * <br>
     *
     * @param aPrompt the prompt for which to read on the shell; lines which show the prompt on prefix will be
     * trimmed, and the text before will be returned along with any other text seen up to the point where the prompt
     * shows up
     *
     * @return the lines read (including those trimmed)
     */
    @Override
    protected ShellOutput runScript(String aPrompt, Consumer aHandler, BooleanSupplier aInterrupted)
        {
        // Polls the reader and sleeps 10 ms whenever no line is available. The loop stops when the
        // prompt appears, when aInterrupted reports true, or when running turns false. Each kept
        // line goes to the handler, followed by null as an end marker.
        final StringBuilder sb = new StringBuilder();
        // Remember when we started accumulating output
        final long start = System.currentTimeMillis();

        String nextLine;
        String chunk;
        while ( running )
            {
            try
                {
                // Read a line if there is data available
                nextLine = null;
                // ready() is checked first so an idle shell does not park the loop inside
                // readLine, which lets the interruption flag be seen every 10 ms.
                if ( reader.ready() )
                    nextLine = reader.readLine();

                // Interruption is checked after the read, so a line read in the same pass is
                // dropped.
                if ( aInterrupted != null && aInterrupted.getAsBoolean() )
                    break;
                if ( null == nextLine ) // nothing to read
                    {
                    pause( 10L );
                    continue;
                    }

                // Prompt found?
                if ( nextLine.endsWith( "> " + aPrompt ) )
                    break;

                // Unexpected connection boundary
                if ( nextLine.startsWith( sessionPrefix ) )
                    {
                    // A session boundary seen before the expected prompt means output is out of
                    // step; IllegalStateException is not caught by the IOException handler, so it
                    // leaves runScript.
                    throw new IllegalStateException(
                            "Unexpected boundary: '" + nextLine + "', expected '" + aPrompt + "'" );
                    }

                // Append the line to our output
                chunk = stripContinuationPrefix( stripPromptPrefix( nextLine ) ) + "\n";
                // The prompt prefix is stripped first, then continuation dots: "test> ... x = 1"
                // becomes "... x = 1" and then "x = 1".
                sb.append( chunk );

                // And pass it along to the handler
                if ( null != aHandler )
                    aHandler.accept( chunk );
                }
            catch ( IOException e )
                {
                // A read error is logged after a 100 ms pause, and reading resumes while running
                // stays true.
                pause( 100L );
                Logger.warn( e, "Encountered exception reading shell output." );
                }
            }

        // Signal end
        if ( null != aHandler )
            aHandler.accept( null );

        // Duration spans from the call until the loop ended, including idle polling.
        final Duration duration = Duration.ofMillis( System.currentTimeMillis() - start );

        return new ShellOutput( sb.toString(), duration, shellStatus );
        }

    /**
     * Removes the prompt prefix when promptPrefixLength finds one; -1 leaves the line unchanged.
     */
    private String stripPromptPrefix(String nextLine)
        {
        final int prefixLength = promptPrefixLength( nextLine );
        if ( prefixLength > 0 )
            nextLine = nextLine.substring( prefixLength );
        return nextLine;
        }

    /**
     * The prefix length is the text before the first "> " plus 2. Without a replica set, that text
     * must be a database name that NameValidator reports no problems for, so "admin> show dbs"
     * gives 7. With replica set rs0, only "rs0 [primary] admin" or "rs0 [direct:
     * primary|secondary] admin" shapes qualify, and the last word must be a valid database name.
     * "rs0 [secondary] admin" and lines without "> " give -1.
     */
    private int promptPrefixLength(String aString)
        {
        if ( ! aString.contains( "> " ) )
            return - 1;

        final String prompt = aString.substring( 0, aString.indexOf( "> " ) );

        if (StringUtils.isBlank( connection.getInfo().getReplicaSetName() ) )
            {
            // If not a database name just return -1
            if ( ! NameValidator.validateDatabaseName(prompt).isEmpty() )
                return - 1;
            else
                {
                return prompt.length() + 2;
                }
            }
        else
            {
            String replSet = connection.getInfo().getReplicaSetName();
            final String[] promptParts = prompt.split( " " );

            boolean rsMatch = promptParts.length > 0 && replSet.equals( promptParts[ 0 ] ) && NameValidator.validateDatabaseName(promptParts[promptParts.length - 1 ] ).isEmpty();

            if ( rsMatch && promptParts.length == 3 && "[primary]".equals( promptParts[ 1 ] ) )
                return prompt.length() + 2;
            if ( rsMatch && promptParts.length == 4 && "[direct:".equals( promptParts[ 1 ] ) && ( "primary]".equals( promptParts[ 2 ] ) || "secondary]".equals( promptParts[ 2 ] ) ) )
                return prompt.length() + 2;
            }

        return - 1;
        }

    /**
     * Repeatedly cuts a leading dots token at its first space, skipping that space if anything
     * follows. "... ... x" becomes "... x" and then "x", while "... " becomes " ", which no longer
     * matches.
     */
    private String stripContinuationPrefix(String aString)
        {
        while ( continuationPattern.matcher( aString ).matches() )
            {
            int spaceIndex = aString.indexOf( " " );
            if ( aString.length() > spaceIndex + 1 )
                spaceIndex += 1;
            aString = aString.substring( spaceIndex );
            }

        return aString;
        }
    }
