/*
 * Runs an external command-line shell as a child process and drives it as a request/response
 * channel. start picks a server address, launches the process, wires UTF-8 writer and reader
 * streams, loads an optional rc file and a bundled extension script, and then hands off to
 * subclass session setup. execute and executeCommand serialise commands on commandLock: each
 * command is written, followed by a unique marker literal, while a pooled thread runs the
 * subclass's runScript with that marker to collect the output. When extensions are loaded, a
 * follow-up __t3_getState call refreshes the shell status, function catalogue and redirected
 * query, which are published under stateLock.
 */
package app.utils.shell;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.mongodb.ServerAddress;

import inet.ipaddr.IPAddress;
import inet.ipaddr.IPAddressString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.cyretor.MongoCliTool;
import app.cyretor.ToolProcess;
import app.utils.AppInfo;
import app.utils.ConversionException;
import app.utils.FunctionElement;
import app.utils.NameSanitizer;
import app.utils.NamedThread;
import app.utils.Platform2;
import app.utils.ScanCallback;
import t3.utils.role.Role;
import t3.utils.certs.KeyStoreCertificates;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReporter;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.connman.version.ToolVersionNumber;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.javascript.JsWriter;
import app.utils.ssh.PortForwarder;
import app.utils.ssh.SshException;
import t3.utils.datefilter.ParseException2;
import t3.utils.datefilter.StringEscaper;

public abstract class ScriptExecutor
{

    /**
     * Prefix and suffix for the temporary file that holds a decrypted client key; see
     * createClientKeyFile.
     */
    public static final String TEMP_KEY_PREFIX = "dd-";
    public static final String TEMP_KEY_SUFFIX = ".key";

    /**
     * Shared across all instances so that each executor gets a distinct instanceId, which is
     * stamped into every ShellStatus it builds.
     */
    private static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(0);
    /**
     * Delay in sendWithMarker between writing a command and writing its marker.
     */
    protected static final long PAUSE_MILLIS = 10;
    private final int instanceId;
    protected final Connection3 connection;
    protected final String databaseName;
    protected ToolProcess process;
    protected PrintWriter writer;
    protected BufferedReader reader;
    protected final Runnable terminationListener;
    protected ExecutorService executor;
    protected final MongoCliTool cliTool;
    protected List<PortForwarder> forwarders;
    protected ShellOutput startupOutput;
    /**
     * Guard set and cleared by execute. A second call made while it is true returns a "Busy"
     * result instead of queuing.
     */
    private boolean busy;
    protected volatile boolean running;
    /**
     * Set by initShell. Until then executeCommand never calls fetchShellState, even when the
     * command asks for a refresh.
     */
    private boolean initialized;
    /**
     * True only after the extension script was read and sent in start. While false, neither
     * redirect settings nor state refreshes are sent, because they call __t3_ functions.
     */
    protected boolean extensionsLoaded;
    private String redirectMessage;
    protected ShellStatus shellStatus;
    /**
     * Category name mapped to a List of FunctionElement. It is replaced as a whole in
     * storeFunctionElements rather than edited in place.
     */
    private Map functionElements;
    private boolean suppressRedirectMessage = false;

    protected final Supplier serverSupplier;

    private final ExtendedJsonParser parser;

    /**
     * stateLock guards shellStatus and functionElements for readers. commandLock keeps each
     * command/marker exchange with the process from interleaving with another one.
     */
    private final Object stateLock = new Object();
    private final Object commandLock = new Object();

    /**
     * Static, so it is identical for every executor in the JVM. Each marker adds a fresh UUID
     * after it (see newMarker).
     */
    protected static final String sessionPrefix = "DD@" + UUID.randomUUID();

    protected boolean flagSet = false;

    protected ScriptExecutor(Connection3 connection, String databaseName, Runnable terminationListener, MongoCliTool cliTool,
            Supplier serverSupplier)
    {
        this.instanceId = INSTANCE_COUNTER.getAndIncrement();
        this.connection = connection;
        this.databaseName = databaseName;
        this.terminationListener = terminationListener;
        this.cliTool = cliTool;
        this.serverSupplier = serverSupplier;
        this.startupOutput = null;
        this.functionElements = new HashMap();
        this.parser = new ExtendedJsonParser();
    }

    public ShellStatus getShellStatus()
    {
        synchronized( this.stateLock )
        {
            return this.shellStatus;
        }
    }

    public Connection3 getConnection()
    {
        return this.connection;
    }

    public ToolVersionNumber getServerVersion()
    {
        return this.cliTool.getVersion();
    }

    public boolean isFlagSet()
    {
        return this.flagSet;
    }

    /**
     * Maps each tunnel's "localHost:localPort" to its "remoteHost:remotePort". For example, one
     * forwarder from localhost:40001 to db1:27017 yields {"localhost:40001"="db1:27017"}.
     * Collectors.toMap throws IllegalStateException if two forwarders share a local host and port.
     */
    public Optional getForwarderAddresses()
    {
        if (this.forwarders == null || this.forwarders.isEmpty())
        {
            return Optional.empty();
        }

        return Optional.of(this.forwarders.stream()
                .collect(Collectors.toMap(
                        (tunnel) -> String.format("%s:%s", tunnel.getLocalHost(), tunnel.getLocalPort()),
                        (tunnel) -> String.format("%s:%s", tunnel.getRemoteHost(), tunnel.getRemotePort()))));
    }

    public boolean isRunning()
    {
        return this.running;
    }

    /**
     * True while a command started through execute has not returned yet.
     */
    public boolean isBusy()
    {
        return this.busy;
    }

    /**
     * Writes text straight to the shell's input, without a marker, so no output is read back for
     * it. With newLine the text is ended like a typed command.
     */
    public void sendInput( String input, boolean newLine )
    {
        if( this.writer == null )
        {
            return;
        }
        if( newLine )
        {
            this.writer.println( input );
        }
        else
        {
            this.writer.print( input );
        }
        this.writer.flush();
    }

    public ShellOutput getStartupOutput()
    {
        return this.startupOutput;
    }

    /**
     * Only the command text and the state-refresh flag vary; the third ShellCommand argument is
     * always false here.
     */
    private ShellOutput runQuery(String query, boolean fetchShellState)
    {
        ShellCommand sc = new ShellCommand(query, fetchShellState, false);
        return this.runCommand(sc);
    }

    /**
     * Runs with no output consumer, no cancellation check and no error callback. Failures
     * therefore only show up as the "Query execution failed" text returned by execute.
     */
    protected ShellOutput runCommand(ShellCommand sc)
    {
        return this.execute(sc, null, null, null);
    }

    /**
     * The database name is escaped for a JS string, so "sales" becomes db =
     * db.getSiblingDB("sales").
     */
    private String dbSelectScript(String databaseName)
    {
        return String.format("db = db.getSiblingDB(\"%s\")", JsWriter.escape(databaseName));
    }

    public ShellOutput runDatabase(String newDb, boolean fetchShellState)
    {
        return this.runQuery(this.dbSelectScript(newDb), fetchShellState);
    }

    public boolean isRedirectMessageBlank()
    {
        return StringUtils.isBlank(this.redirectMessage);
    }

    public Map getFunctionElements()
    {
        synchronized( this.stateLock )
        {
            return this.functionElements;
        }
    }

    /**
     * Yields sessionPrefix + '@' + a random UUID. The random part keeps output from an earlier
     * command from matching a later command's marker.
     */
    private String newMarker()
    {
        return ScriptExecutor.sessionPrefix + '@' + UUID.randomUUID();
    }

    /**
     * Turns the marker into a JS string-literal expression, with quotes and backslashes escaped,
     * so that it can be sent to the shell as a line of input.
     */
    private String quote(String input)
    {
        return '\"' + StringEscapeUtils.escapeEcmaScript(input) + '\"';
    }

    /**
     * Writes the command, waits PAUSE_MILLIS, then writes the quoted marker, flushing after each.
     * An interrupt during the pause is re-flagged on the thread rather than swallowed, and the
     * marker is still sent. The marker is returned so that callers can pass the same string to
     * runScript.
     */
    private String sendWithMarker(String marker, String command)
    {
        this.writer.println(command);
        this.writer.flush();
        try
        {
            Thread.sleep( PAUSE_MILLIS );
        } catch ( InterruptedException ex )
        {
            Thread.currentThread().interrupt();
        }
        this.writer.println(quote(marker));
        this.writer.flush();
        return marker;
    }

    /**
     * Implemented by subclasses. It receives the marker that sendWithMarker wrote after the
     * command, plus an optional consumer and a cancellation check, and returns the collected
     * output.
     */
    protected abstract ShellOutput runScript( String spell, Consumer consumer, BooleanSupplier cancellationRequested );

    /**
     * Protected so that subclasses can supply their own script. It is only sent when a command
     * asks for query redirection.
     */
    protected String redirectQueriesScript()
    {
        return "__t3_redirect_queries = true;\n";
    }

    /**
     * When redirect is false the builder stays empty and nothing is sent. The flag is not reset by
     * this method. When it is true, the script sets the redirect flag and also the message shown
     * when redirection is unavailable: a null message is trimmed to "" and the text is escaped as
     * a JS string.
     */
    private void applyRedirectSettings( boolean redirect, Consumer consumer, BooleanSupplier cancellationRequested )
    {
        synchronized( this.commandLock )
        {
            StringBuilder sb = new StringBuilder();
            if( redirect )
            {
                sb.append(this.redirectQueriesScript());

                String redirectMessage = StringUtils.trimToEmpty( this.redirectMessage );
                sb.append("__t3_query_redirect_not_available_message = \"").append(StringEscapeUtils.escapeEcmaScript(redirectMessage)).append("\";\n");
            }
            if( sb.length() > 0 )
            {
                runScript( sendWithMarker( newMarker(), sb.toString() ), consumer, cancellationRequested );
            }
        }
    }

    /**
     * The expected layout is category mapped to a list of [className, functionName, optional
     * description]. For example, {"Cursor":[["DBCursor","limit"],["DBCursor","sort","Sorts"]]}
     * yields two elements under "Cursor", the first with an empty description. The new map is
     * built completely before being swapped in under stateLock, so getFunctionElements never
     * returns a half-filled map.
     */
    private void storeFunctionElements( Document document )
    {
        if( document == null )
        {
            return;
        }

        Map newFunctionElements = new HashMap();

        for( Map.Entry entry : document.entrySet() )
        {
            List category = (List) entry.getValue();
            List newCategory = new ArrayList();

            for( Object element : category )
            {
                String className = (String) ((List) element).get( 0 );
                String functionName = (String) ((List) element).get( 1 );
                String description = "";
                if( ((List) element).size() > 2 )
                {
                    description = (String) ((List) element).get( 2 );
                }

                FunctionElement functionElement = new FunctionElement( className, functionName, description );
                newCategory.add( functionElement );
            }

            newFunctionElements.put( (String) entry.getKey(), newCategory );
        }

        synchronized( this.stateLock )
        {
            this.functionElements = newFunctionElements;
        }
    }

    /**
     * Returns null on a parse error after logging it. Callers treat null as "no state available".
     */
    protected DocumentField2 parseDocumentField( String text )
    {
        DocumentField2 docField = null;
        try
        {
            docField = this.parser.parseSimple( text, false );
        } catch ( ParseException2 ex )
        {
            Logger.error( ex, "Unable to parse '" + text + "'." );
        }

        return docField;
    }

    /**
     * Sends a call such as __t3_getState(true, false, true) and parses the JSON object found in
     * its output. It returns null when cancelled or when the output holds no parsable object. Only
     * the sections whose flags are true are read. The result is the redirected query, and it is
     * present only when refreshRedirect is set and the output has a "redirect" object.
     */
    private ShellQuery fetchShellState( boolean refreshStatus, boolean refreshEnvironment, boolean refreshRedirect,
            Consumer consumer, BooleanSupplier cancellationRequested ) throws AuthException, ConversionException
    {
        long liStartTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("__t3_getState(");
        sb.append(refreshStatus);
        sb.append(", ");
        sb.append(refreshEnvironment);
        sb.append(", ");
        sb.append(refreshRedirect);
        sb.append(")\n");

        ShellOutput shellOut;

        synchronized( this.commandLock )
        {
            String marker = sendWithMarker( newMarker(), sb.toString() );
            shellOut = runScript( marker, consumer, cancellationRequested );
        }

        // A cancelled run may have returned partial output, so nothing is parsed or stored.
        if (cancellationRequested != null && cancellationRequested.getAsBoolean()) return null;

        String output = shellOut.getText();

        DocumentField2 docField = this.parseDocumentField( this.extractJsonObject( output ) );

        if (docField == null) return null;

        ShellQuery redirectedQuery = null;
        if( refreshStatus )
        {
            // Each status child is read without a null check, so the script output must contain
            // all seven status keys.
            DocumentField statusField = docField.getChild( "status" );

            synchronized( this.stateLock )
            {
                this.shellStatus = new ShellStatus( this.instanceId,
                        (Boolean) statusField.getChild( "statusOk" ).getValue(),
                        (String) statusField.getChild( "host" ).getValue(),
                        (String) statusField.getChild( "db" ).getValue(),
                        (String) statusField.getChild( "users" ).getValue(),
                        (String) statusField.getChild( "prompt" ).getValue(),
                        ReadPreferenceMode.fromString( (String) statusField.getChild( "readPrefMode" ).getValue() ),
                        (String) statusField.getChild( "readPrefTagSets" ).getValue() );
            }
        }

        // A missing or non-object "environment" leaves the previous function catalogue unchanged.
        if( refreshEnvironment )
        {
            DocumentField environmentField = docField.getChild( "environment" );
            if (environmentField instanceof ObjectField )
            {
                Document environmentDoc = DocumentConverter.toDocument( (ObjectField) environmentField );
                this.storeFunctionElements(environmentDoc);
            }
        }
        if( refreshRedirect )
        {
            DocumentField redirectField = docField.getChild( "redirect" );

            if( redirectField instanceof ObjectField )
            {
                Document redirectDoc = DocumentConverter.toDocument( (ObjectField) redirectField );
                redirectedQuery = ShellQuery.fromDocument( redirectDoc );
            }
        }

        Logger.info("Update of shell state took " + (System.currentTimeMillis() - liStartTime) + "ms");
        return redirectedQuery;
    }

    /**
     * Cuts from the first '{' through the last '}' so that text printed around the JSON is
     * dropped. For example, "ok {\"a\":1} done" yields "{\"a\":1}". Without any '}', or with only
     * one at index 0, the result is null.
     */
    protected String extractJsonObject( String text )
    {
        if( text == null )
        {
            return null;
        }

        int firstIdx = text.indexOf("{");
        int lastIdx = text.lastIndexOf( "}" );
        String jsonObject = null;

        if( firstIdx >= 0 && lastIdx > 0 && lastIdx < text.length() )
        {
            jsonObject = text.substring( firstIdx, lastIdx + 1 );
        }

        return jsonObject;
    }

    /**
     * rcPath is inserted verbatim into three JS string literals, so the caller must escape it
     * first (start uses STRING_LITERAL_ESCAPER).
     */
    protected String rcFileLoadScript( String rcPath )
    {
        return String.format( "if(load(\"%s\")) {print(\"Loaded rc file: '%s'\")} else {print(\"Failed to load rc file: '%s'\")}\n", rcPath, rcPath, rcPath );
    }

    /**
     * Holds commandLock for the whole exchange: redirect settings, then the command, then an
     * optional state refresh, so no other command can interleave output. Reentrant locking lets
     * the helpers take commandLock again.
     */
    private ShellOutput executeCommand( ShellCommand sc, Consumer consumer, BooleanSupplier cancellationRequested ) throws AuthException, ConversionException
    {
        Logger.debug("Executing '" + sc + "'");

        long liStartTime = System.currentTimeMillis();

        // The output of the helper scripts (redirect settings and state refresh) is discarded.
        // Only the user command streams to the caller's consumer.
        final Consumer nullConsumer = (t) -> {};

        synchronized( this.commandLock )
        {
            boolean redirectQueries = sc.isRedirectQueries();

            if( this.extensionsLoaded )
            {
                this.applyRedirectSettings( redirectQueries, nullConsumer, cancellationRequested );
            }

            String marker = newMarker();

            // The reader task is submitted before the command is written, so that output produced
            // right after the write is already being consumed.
            Future future = this.executor.submit( () -> runScript(marker, consumer, cancellationRequested) );

            this.sendWithMarker(marker, sc.getCommand());

            ShellOutput shellResult;

            try
            {
                // Blocks until runScript returns. An interrupt or reader failure yields empty text
                // with the current status rather than an exception.
                shellResult = (ShellOutput) future.get();
            } catch ( InterruptedException ex )
            {
                shellResult = new ShellOutput( "", this.shellStatus );
            } catch ( ExecutionException ex )
            {
                Logger.error( ex.getCause() );
                shellResult = new ShellOutput( "", this.shellStatus );
            } // catch

            Logger.info("Execution took " + (System.currentTimeMillis() - liStartTime) + "ms");

            // A state refresh is attempted only while the process is running, extensions are
            // loaded and the session is initialised. It also needs redirection, a status refresh
            // or an environment refresh to be requested. A cancelled command instead reports
            // "Cancelled".
            if( this.running && this.extensionsLoaded )
            {
                // update status output
                if( cancellationRequested != null && cancellationRequested.getAsBoolean() )
                {
                    shellResult = new ShellOutput( "Cancelled", this.shellStatus );
                }
                else
                {
                    boolean refreshShellState = sc.isFetchShellStatus();
                    boolean refreshEnvironment = sc.isFetchShellEnvironment();
                    if( this.initialized && (redirectQueries || refreshShellState || refreshEnvironment) )
                    {
                        ShellQuery rq = this.fetchShellState(refreshShellState, refreshEnvironment, redirectQueries, nullConsumer, cancellationRequested);

                        String text = shellResult.getText();
                        Duration exeTime = shellResult.getDuration();
                        // The command's own text and duration are kept, and the status just
                        // refreshed and the redirected query are attached.
                        shellResult = new ShellOutput(text, exeTime, this.shellStatus, rq);
                    }  // if
                } // else
            } // if

            return shellResult;
        } // synchronized
    } // executeCommand()

    private void setRedirectMessage( String redirectMessage )
    {
        synchronized( this.commandLock )
        {
            this.redirectMessage = redirectMessage;
        }
    }

    /**
     * Recomputes the warning about a changed host or user, unless suppressed by
     * disableRedirectMessage. In either case the field is written under commandLock.
     */
    private void updateRedirectMessage()
    {
        String redirectMessage = this.checkConnectionChanged();
        if( this.suppressRedirectMessage )
        {
            this.setRedirectMessage( null );
        }
        else
        {
            this.setRedirectMessage( redirectMessage );
        }
    }

    /**
     * Entry point for all commands. It rejects overlapping calls with "Busy". Any exception,
     * including from executeCommand and the redirect-message update, goes to cb if one is given
     * and produces "Query execution failed"; without cb it is silently dropped. The finally block
     * clears busy on every path.
     */
    public ShellOutput execute( ShellCommand sc, Consumer consumer, BooleanSupplier cancellationRequested, ScanCallback cb )
    {
        try
        {
            if( this.busy )
            {
                return new ShellOutput( "Busy", this.shellStatus );
            }

            this.busy = true;

            ShellOutput shellResult = this.executeCommand( sc, consumer, cancellationRequested );

            // startupOutput stays null until start finishes, so commands run during startup skip
            // this, and checkConnectionChanged never sees a null startupOutput from here.
            if (this.startupOutput != null)
            {
                this.updateRedirectMessage();
            }

            this.busy = false;

            return shellResult;
        } catch( Exception ex )
        {
            if( cb != null )
            {
                cb.accept(
                        "Error Executing Shell Command",
                        "Encountered an error when executing shell command:",
                        ex);
            }
        } finally
        {
            this.busy = false;
        }

        return new ShellOutput( "Query execution failed", this.shellStatus );
    }

    public String checkConnectionChanged()
    {
        ShellStatus status = this.getShellStatus();
        ShellStatus startupStatus = this.startupOutput.getShellStatus();
        String host = status.getHost();
        String startupHost = startupStatus.getHost();
        if( !startupHost.equals( host ) )
        {
            return "MongoDB host changed from ('" + startupHost + "') to ('" + host + "').";
        }

        String user = status.getUser();
        if( StringUtils.isBlank( user ) )
        {
            user = "<none>";
        }

        Role role = this.connection.getAuthErrorHandler();
        String connectionUser = "<none>";
        if( role != null )
        {
            connectionUser = role.getName();
        }

        if( !connectionUser.equals( user ) )
        {
            return "MongoDB user changed from ('" + connectionUser + "') to ('" + user + "').";
        }

        return null;
    }

    public boolean hasRole()
    {
        return this.connection.getAuthErrorHandler() != null;
    }

    /**
     * Each close failure is only logged, so one failing forwarder does not stop the rest from
     * closing. The list is then emptied and dropped, which makes getForwarderAddresses return
     * empty.
     */
    protected void closeForwarders()
    {
        if( this.forwarders != null )
        {
            this.forwarders.forEach( (t) ->
            {
                try
                {
                    t.close();
                } catch( IOException ex )
                {
                    Logger.warn( ex );
                }
            } );

            this.forwarders.clear();
            this.forwarders = null;
        }
    }

    /**
     * running is cleared before stopping the process. The termination listener that start
     * registers calls stop(false) again, and that second call returns at once.
     */
    public void stop( boolean force )
    {
        if( !this.running )
        {
            return;
        }
        this.running = false;
        if( force )
        {
            this.process.forceStop();
        }
        else
        {
            this.process.terminate();
        }
        this.closeForwarders();
    }

    public void disableRedirectMessage()
    {
        this.suppressRedirectMessage = true;
        this.setRedirectMessage( null );
    }

    public void enableRedirectMessage( String redirectMessage )
    {
        this.suppressRedirectMessage = false;
        this.setRedirectMessage( redirectMessage );
    }

    public ShellOutput runQueryWithoutState(String query)
    {
        return runQuery( query, false );
    }

    /**
     * initialized is set before the empty command runs, so that this very command passes the gate
     * in executeCommand and fetches status and environment (provided extensions are loaded), which
     * fills shellStatus.
     */
    protected void initShell( ShellOutputCollector shellOutputCollector, ErrorReporter errorReporter )
    {
        String message = "Initializing shell";
        errorReporter.showMessage( message );

        this.initialized = true;

        ShellCommand sc = new ShellCommand( "", true, true );
        ShellOutput output = this.runCommand( sc );
        shellOutputCollector.appendResult( output );

        errorReporter.log(message, true, null, false);
    }

    /**
     * An interrupt ends the pause early and is only logged at debug level.
     */
    protected void pause( long pauseMs )
    {
        try
        {
            Thread.sleep( pauseMs );
        } catch( InterruptedException ex )
        {
            Logger.debug( ex, "Interrupted during inter read pause." );
        }
    }

    /**
     * IPv6 literals are bracketed so that the port separator stays unambiguous. For example, host
     * "::1" with port 27017 gives "[::1]:27017", and "db1" with 27017 gives "db1:27017".
     */
    public static String hostAndPort( ServerAddress ma )
    {
        String host = ma.getHost();
        if( ScriptExecutor.isIPv6Host( host ) )
        {
            host = "[" + host + "]";
        }
        return host + ":" + ma.getPort();
    }

    /**
     * Host names that are not IP literals parse to no address and give false, as does null.
     */
    public static boolean isIPv6Host( String host )
    {
        if( host == null )
        {
            return false;
        }

        IPAddress address = new IPAddressString( host ).getAddress();

        return address != null && address.isIPv6();

    }

    /**
     * The order matters. Addresses come first: one from serverSupplier if it yields any, otherwise
     * all sorted connection servers. Then a key file if needed, the process launch, the I/O
     * streams and reader pool, the rc file, the extensions, prepareShell and initializeSession.
     * Last, startupOutput is stored and checked for a status.
     */
    public void start( ErrorReporter errorReporter ) throws Exception
    {
        List<ServerAddress> addresses = null;
        if( this.serverSupplier != null )
        {
            ServerAddress2 startAddress = (ServerAddress2) this.serverSupplier.get();
            if( startAddress != null )
            {
                addresses = Collections.singletonList( new ServerAddress( startAddress.getHost(), startAddress.getPort() ) );
            }
        }

        Connection4 info = new Connection4( this.connection.getInfo() );

        if( addresses == null )
        {
            addresses = ((List<ServerAddress2>) this.connection.getSortedServers()).stream()
                .map( (addr) -> new ServerAddress( addr.getHost(), addr.getPort() ) )
                .collect( Collectors.toList() );
        }

        String message = "Starting shell";

        errorReporter.showMessage( message );

        Logger.debug( "Starting MongoShellImpl to {0}", StringUtils.join( addresses, "," ) );

        if( addresses.isEmpty() )
        {
            throw new Exception( "No server found" );
        }

        // A temporary decrypted key file is needed only for X.509 authentication with a
        // password-protected client certificate.
        boolean passFile = this.connection.getInfo().getAuthMechanism().equals( AuthMechanism.X509 ) && this.connection.getInfo().hasSSLClientCertPassword();
        ShellResource lFileQuery = null;
        if( passFile )
        {
            lFileQuery = this.createClientKeyFile( info );
        }

        try
        {
            // The Connection4 built above, which createClientKeyFile may have altered, is what the
            // launch receives.
            this.process = this.cliTool.launch( info );
        } catch( IOException ex )
        {
            if( lFileQuery != null )
            {
                lFileQuery.close();
            }

            // The temporary key file is closed (overwritten and deleted) before reporting, so it
            // does not outlive a failed launch.
            throw new Exception( this.executableNotFoundMessage() );
        }

        if( passFile )
        {
            // Add time counter to avoid infinite loop.
            int shellStartTimeout = 5000;
            int timeout = 50; // Delay between check
            // Waits until the process has produced output, checking every 50 ms for at most 5000
            // ms (100 checks), before erasing the key file. The file is erased even on timeout.
            while( this.process.getInputStream().available() == 0 && shellStartTimeout > 0 )
            {
                shellStartTimeout -= timeout;
                Thread.sleep( timeout );
            }
            lFileQuery.close();
        }

        errorReporter.log(message, true, null, false);

        // Set before any command is sent. executeCommand checks it before refreshing state.
        this.running = true;

        OutputStreamWriter out = new OutputStreamWriter(
                this.process.getOutputStream(), StandardCharsets.UTF_8);
        this.writer = new PrintWriter(out, true);

        InputStreamReader in = new InputStreamReader(
                this.process.getInputStream(), StandardCharsets.UTF_8);
        this.reader = new BufferedReader(in, 128 * 1024);

        this.executor = Executors.newCachedThreadPool(
                NamedThread.threadFactory("shell_output_reader"));

        // The stop listener is added before the caller's listener, so forwarders are closed
        // whenever the process ends on its own.
        this.process.addTerminationListener( () -> this.stop( false ) );
        this.process.addTerminationListener( this.terminationListener );

        ShellOutputCollector shellOutputCollector = new ShellOutputCollector();

        // load mongorc.js file
        String mongorcfile = info.getMongorcPath();

        if( info.isLoadMongorc() && !Strings.isNullOrEmpty( mongorcfile ) )
        {
            String rcMessage = "Loading mongorc.js file: " + mongorcfile;
            errorReporter.showMessage( rcMessage );
            Logger.debug( "Loading mongorc.js file: {0}", mongorcfile );
            String jsString = StringEscaper.STRING_LITERAL_ESCAPER.escape( mongorcfile );
            String query = this.rcFileLoadScript( jsString );
            ShellCommand sc = new ShellCommand( query, true );
            // extensionsLoaded is still false at this point, so this command does no redirect or
            // state refresh despite its flag.
            ShellOutput rcOutput = this.runCommand( sc );
            shellOutputCollector.appendResult( rcOutput );

            errorReporter.log(rcMessage, true, null, false);
        }

        message = "Loading " + AppInfo.getEditionName() + " shell extensions";
        errorReporter.showMessage( message );

        // load External Javascript.
        String js = this.readExtensionScript();
        // If the extension script could not be read, extensionsLoaded stays false and later
        // commands run without any __t3_ helper calls.
        if( js != null )
        {
            ShellOutput extensionOutput = this.runQueryWithoutState( js );
            shellOutputCollector.appendResult( extensionOutput );
            this.extensionsLoaded = true;
        }

        this.prepareShell();

        errorReporter.log(message, true, null, false);

        this.initializeSession( this.connection, this.databaseName, addresses, shellOutputCollector, errorReporter );

        // copy startup output to future users
        this.startupOutput = shellOutputCollector.getOutput();

        // A missing status means no command during startup got a parsable state from the shell.
        // The startup text is included to help diagnose the cause.
        if( this.startupOutput.getShellStatus() == null )
        {
            throw new Exception( "Could not get status from the shell process.\nPlease check that the configured executable is a valid MongoDB Shell.\n\nThe shell printed the following output during its startup which might help you diagnose the issue:\n\n" + this.startupOutput.getText() );
        }
    }

    protected abstract void prepareShell();

    protected abstract void initializeSession( Connection3 info, String initialDatabase, List<ServerAddress> addresses,
            ShellOutputCollector shellOutputCollector, ErrorReporter reporter ) throws SshException;

    /**
     * Returns null when the resource is missing or unreadable, after logging the error.
     */
    private String readExtensionScript()
    {
        String js = null;

        try
        {
            URL resource = Resources.getResource( this.getExtensionResourceName() );
            js = Resources.toString( resource, StandardCharsets.UTF_8 );
        } catch( IOException | IllegalArgumentException ex )
        {
            // Resources.getResource throws IllegalArgumentException for a resource not on the class path
            Logger.error( ex, "Unable to load mega shell utils." );
        }

        return js;
    }

    protected abstract String getExtensionResourceName();

    /**
     * Asks the user first and throws if they decline. It exports the certificates and private keys
     * as PEM into a new temp file opened with synchronous writes. The returned ShellResource, when
     * closed, overwrites the file, closes the channel and deletes the file. The password is then
     * cleared on info and the key file path set, so the launched process uses the decrypted file
     * instead.
     */
    protected ShellResource createClientKeyFile( Connection4 info ) throws Exception
    {
        this.askToDecryptKey();
        char[] password = info.getSSLClientCertPassword().getPassword().toCharArray();

        Path tempClientKeyFile = Files.createTempFile( TEMP_KEY_PREFIX, TEMP_KEY_SUFFIX );
        FileChannel fc = FileChannel.open( tempClientKeyFile, StandardOpenOption.READ, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC );

        // export private key from the key store and convert it to PEM format
        String pemFileContent;
        try
        {
            Pair pair = KeyStoreCertificates.readCredentials(info.getSSLClientCert(), password);
            List certificates = (List) pair.getFirst();
            List privateKeys = (List) pair.getSecond();
            pemFileContent = KeyStoreCertificates.toPemString( certificates, privateKeys );
        }
        catch( CertificateException ex )
        {
            // The CertificateException is replaced by a plain message; its cause is not attached.
            throw new Exception("Unable to decrypt client certificate");
        }
        // getBytes() here uses the platform default charset.
        fc.write( ByteBuffer.wrap( pemFileContent.getBytes() ) );

        ShellResource keyFile = () ->
        {
            // Overwrite the temp file holding the decrypted private key, then delete it.
            NameSanitizer.overwriteWithRandomBytes( fc );
            fc.close();
            Files.delete( tempClientKeyFile );
        };

        info.setSSLClientCertPassword( (char[]) null, false );
        info.setSSLClientKeyFile( tempClientKeyFile.toString() );

        return keyFile;
    }

    /**
     * Text for the dialog in askToDecryptKey, warning that the decrypted key briefly exists on
     * disk.
     */
    private String encryptedKeyMessage()
    {
        return "The private key of the client certificate you have " + "chosen is encrypted using a passphrase. " + "To start IntelliShell with an encrypted "
                + "private key, a temporary file must be created " + "containing the decrypted private key to " + "pass to the MongoDB Shell. After starting "
                + "IntelliShell, " + AppInfo.getEditionName() + " will immediately overwrite " + "and erase the file.\n\n"
                + "Depending on the type of disk however, this may still " + "leave traces of your decrypted private key "
                + "on disk, even after overwriting and erasing the file.\n\n" + "Do you want DataDesk to create a temporary "
                + "decrypted client certificate to " + "start IntelliShell?";
    }

    /**
     * Names the executable that was actually attempted when the process object holds its command.
     * It also points to global preferences or per-connection settings depending on the connection,
     * and the wording varies on Mac.
     */
    protected String executableNotFoundMessage()
    {
        return "Warning: " + AppInfo.getEditionName() + " was unable to start the MongoDB Shell executable."
                + "\n\nThis is an executable called '" + this.getExecutableName() + "' on Mac and Linux systems "
                + "or \n'" + this.getExecutableName() + ".exe' on Windows systems.\n\nAttempted to execute:\n"
                + (this.process != null ? Joiner.on( ' ' ).join( this.process.getCommand() ) : this.getExecutableName())
                + "\n\nPlease review the settings on the 'IntelliShell' page in the " + (this.connection.getInfo().isUsingGlobalShellSettings()
                        ? "'Preferences...' dialog,\nwhich "
                                + "is accessible from the "
                                + (Platform2.isMac() ? "'" + AppInfo.getEditionName() + "' application" : "'Edit'")
                                + " menu.\n"
                        : "'Connection Settings' "
                                + "dialog,\nwhich is accessible from the 'Connection Manager'");
    }

    protected abstract String getExecutableName();

    /**
     * syncExec runs the dialog on the UI thread and blocks until it closes. The one-element array
     * carries the answer out of the lambda. Only answer 0, the first button "Yes", continues;
     * every other value, including the initial -1, throws.
     */
    protected void askToDecryptKey() throws Exception
    {
        int[] answerCode = new int[]
        { -1 };
        Display.getDefault().syncExec( () ->
        {
            answerCode[0] = MessageDialogs.showRememberedMessage(Display.getDefault().getActiveShell(),
                    "Client certificate private key is passphrase encrypted",
                    this.encryptedKeyMessage(),
                    4,
                    "intellishell.decrypt_private_key", new String[]
                    {
                        "Yes",
                        "Cancel"
                    }, 1, 1);
        });

        if( answerCode[0] != 0 )
        {
            throw new Exception( "Client certificate private key is passphrase encrypted." );
        }
    }
}
