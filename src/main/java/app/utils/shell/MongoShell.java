/*
 * Drives the legacy mongo executable for a connection: initializeSession prepares the session and
 * runScript collects each command's output. initializeSession can open SSH forwarders and swap the
 * server addresses for them. It then connects with a db = new Mongo(uri).getDB(name) line and
 * applies read preference, write concern and authentication in that order, each only when
 * configured. On every path initShell is called once with the collected output, and the paths that
 * fail the connection or authentication check then also send exit. runScript reads lines from the
 * shared reader until the command boundary appears, the running flag clears or the caller cancels,
 * streaming each kept line to an optional handler.
 */
package app.utils.shell;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.cyretor.MongoCliTool;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ErrorReporter;
import app.utils.connman.ReadPreferenceMode;
import t3.utils.connman.connector.CursorContext;
import t3.utils.javascript.JsWriter;
import app.utils.ssh.SshException;
import app.utils.ssh.SshSession;

/**
 * Implementation of the Mongo Shell in a ScriptExecutor
 */
public class MongoShell extends ScriptExecutor {

    /**
     * Exact shell lines that runScript drops from the output and only logs at debug level. A line
     * must match in full, with no extra text.
     */
    private static final Set IGNORED_LINES = Set.of(
        "Cannot use 'commands' readMode, degrading to 'legacy' mode",
        "WARNING: No implicit session: Logical Sessions are only supported on server versions 3.6 and greater.");

    public MongoShell(Connection3 connection, String databaseOverride, Runnable onComplete, MongoCliTool cyreTor, Supplier<String> mongoUriWithActiveSessionRetriever) {
        super(connection, databaseOverride, onComplete, cyreTor, mongoUriWithActiveSessionRetriever);
    }

    @Override
    protected String getExecutableName() {
        return "mongo";
    }

    @Override
    protected String getExtensionResourceName() {
        return "mega_shell_utils.js";
    }

    @Override
    protected void prepareShell() {
        // nothing to prepare for this shell
    }

    @Override
    protected void initializeSession(final Connection3 connection, final String databaseOverride, List<ServerAddress> addresses, final ShellOutputCollector shellOutput, final ErrorReporter progressReporter) throws SshException {

        final String shellMsg = "Connecting shell to \"" + connection.getName() + "\"";
        progressReporter.showMessage(shellMsg);

        Connection4 connectionConfig = connection.getInfo();
        // Connect through SSH tunneling if we have to
        if (connectionConfig.usesSshTunnel()) {
            // A stale tunnel set with any closed forwarder is torn down before new forwarders are
            // opened, so half-open forwarders are never reused.
            if (forwarders != null && forwarders.stream().anyMatch(l -> !l.isOpen())) {
                closeForwarders();
            }

            // we get or create a session to the target server and expose its port
            forwarders = (List) addresses.stream() //
                .map(sa -> {
                    // A server whose forwarder cannot be opened yields null, which the filter
                    // below drops.
                    try {
                        final SshSession ssh = SshSession.getOrOpenSession(connectionConfig);
                        return ssh.openForwarder(sa.getHost(), sa.getPort());
                    } catch (SshException ssex) {
                        return null;
                    }
                }) //
                .filter(Objects::nonNull) //
                .collect(Collectors.toList());

            // The counts differ only when some forwarder failed to open; then every opened
            // forwarder is closed and one SshException is thrown. After this check the addresses
            // are replaced by the local forwarder endpoints, which the URI, the replica set check
            // and the read preference step then use.
            if (forwarders.size() != addresses.size()) {
                closeForwarders();
                throw new SshException("SSH tunnel could not be created to some of the target servers");
            }

            //Rewrite the list of addresses to point to local forwarders instead
            addresses = (List) forwarders.stream() //
                .map(l -> new ServerAddress(l.getLocalHost(), l.getLocalPort())) //
                .collect(Collectors.toList());
        }

        // Connect to given database and execute auth if needed
        String database = "test";
        // A null, empty or whitespace-only override keeps the default test database. A non-blank
        // override is used as given, without trimming.
        if (!Strings.nullToEmpty(databaseOverride).trim().isEmpty()) {
            database = databaseOverride;
        }

        final StringBuilder connectionUri = new StringBuilder();
        connectionUri.append("db = new Mongo(\"");
        connectionUri.append("mongodb://");
        connectionUri.append(addresses.stream() //
            .map(ScriptExecutor::hostAndPort) //
            .collect(Collectors.joining(",")));

        // In order to read from a replicaset, we need to pass the set name as an argument to the new Mongo
        // constructor. We pass it in as a field of the mongodb URI.
        //
        // e.g. mongodb://host1:port1,host2:port2/?replicaSet=myReplset
        //
        if (!Strings.isNullOrEmpty(connectionConfig.getReplicaSetName()) && (addresses.size() > 1)) {
            // Through forwarders the hosts are local forwarder ports, so the replicaSet option is
            // left out of the URI and only an info line is shown.
            if (connectionConfig.usesSshTunnel()) {
                // Let the user know that replicaSet and read preference are ignored
                shellOutput.append(
                    "[INFO] Connections to replica sets using SSH tunnelling are not fully supported by the " +
                        "MongoDB Shell. Some of the replica set features like \"read preference\" and \"read " +
                        "preference tag sets\" are only available with direct connections.", shellOutput.shellStatus);
                // flagSet is a base-class field and is set only on this tunnelled replica set
                // path.
                this.flagSet = true;
            } else {
                connectionUri.append("/?");
                connectionUri.append("replicaSet=");
                connectionUri.append(connectionConfig.getReplicaSetName());
            }
        }
        connectionUri.append("\").getDB(\"");
        connectionUri.append(JsWriter.escape(database));
        connectionUri.append("\")");

        // Execute command
        ShellCommand shellCommand = new ShellCommand(connectionUri.toString(), true);
        // The two-argument ShellCommand constructor forwards this true as fetchShellStatus.
        final ShellOutput shellResults = runCommand(shellCommand);
        // Process Output
        final String output = shellResults.getText();
        // The shell echoes the result of getDB, so success means the database name appears on its
        // own line, either as the whole output or after at least one earlier line. For database
        // sales, the outputs "sales\n" and "warn\nsales\n" pass, but "sales2\n" does not. Carriage
        // returns in the name become newlines before matching.
        boolean connSuccess = output.equals(database.replace('\r', '\n') + "\n") ||
            output.indexOf("\n" + database.replace('\r', '\n') + "\n") > 0;

        if (connSuccess) {
            shellOutput.append(output, shellResults.getShellStatus());
        } else {
            shellOutput.appendResult(shellResults);
        }

        progressReporter.log(shellMsg, connSuccess, null, false);

        if (connSuccess) {

            // Read preference is only sent when there is more than one address. For PRIMARY the
            // call has one argument. For any other mode the connection's read preference tags are
            // appended in their string form as a second argument, as in
            // db.getMongo().setReadPref("<mode>", <tags>).
            if (addresses.size() > 1) {
                CursorContext.readPreferenceMode(connectionConfig).ifPresent(readPref -> {
                    final StringBuilder command = new StringBuilder();
                    command.append("db.getMongo().setReadPref(\"");
                    command.append(readPref.toUriString());
                    command.append("\"");
                    if (ReadPreferenceMode.PRIMARY != readPref) {
                        command.append(", ");
                        command.append(connectionConfig.getReadPreferenceTags());
                    }
                    command.append(")");
                    shellOutput.appendResult(runCommand(new ShellCommand(command.toString(), false)));
                });
            }

            // Sent only when at least one of w, wtimeout or j is set. Each present field except j
            // is written with a trailing comma, so w 2 with wtimeout 500 gives
            // setWriteConcern({w:2,wtimeout:500,}), while w "majority" with j true gives
            // setWriteConcern({w:"majority",j:true}).
            if (connectionConfig.getWriteConcern() != null && (connectionConfig.getWriteConcern().getWObject() != null
                || connectionConfig.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null
                || connectionConfig.getWriteConcern().getJournal() != null)) {

                final StringBuilder command = new StringBuilder();

                command.append("db.getMongo().setWriteConcern({");

                if(connectionConfig.getWriteConcern().getWObject() != null){

                    // w is quoted only when it is a string mode name; a numeric w such as 2 is sent as a number.
                    final Object w = connectionConfig.getWriteConcern().getWObject();
                    final String quote = w instanceof String ? "\"" : "";
                    command.append("w:");
                    command.append(quote);
                    command.append(w);
                    command.append(quote);
                    command.append(",");
                }
                if (connectionConfig.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS) != null) {
                        command.append("wtimeout:");
                        command.append(connectionConfig.getWriteConcern().getWTimeout(TimeUnit.MILLISECONDS));
                        command.append(",");
                    }

                if (connectionConfig.getWriteConcern().getJournal() != null) {
                        command.append("j:");
                        command.append(connectionConfig.getWriteConcern().getJournal());
                    }

                command.append("})");

                shellOutput.appendResult(runCommand(new ShellCommand(command.toString(), false)));

            }

            if (connectionConfig.requiresAuthentication()) {
                // Authenticate shell
                final String authenticateMsg = "Authenticating shell";
                progressReporter.showMessage(authenticateMsg);

                // When an auth database is set and differs from the target, the shell switches to
                // it before running the auth script and switches back to the target only after
                // success.
                boolean needsUse = connectionConfig.getAuthDatabase() != null && !connectionConfig.getAuthDatabase().equals(database);

                if (needsUse) {
                    runDatabase(connectionConfig.getAuthDatabase(), false);
                    final String authScriptFile = AuthScripts.authCommandFor(connectionConfig);
                    final ShellOutput authOutput = runQueryWithoutState(authScriptFile);
                    // Process Output
                    final String authOut = Strings.nullToEmpty(authOutput.getText()).trim();
                    // The trimmed output is accepted when a line holding just 1 appears as the
                    // whole text or as its first, last or a middle line. This lets text printed
                    // around the result pass, so "note\n1" succeeds while "10" does not.
                    final boolean authSuccess = authOut.equals("1") ||
                        authOut.startsWith("1\n") ||
                        authOut.endsWith("\n1") ||
                        authOut.indexOf("\n1\n") > 0;

                    progressReporter.log(authenticateMsg, authSuccess, null, false);

                    if (authSuccess) {
                        // This branch reports with the inherited shellStatus field rather than the
                        // status returned by the auth command.
                        shellOutput.appendResult(new ShellOutput("authenticated\n", shellStatus));
                        // Now use the database we actually want to connect to
                        runDatabase(database, false);
                        initShell(shellOutput, progressReporter);
                        return;
                    } else {
                        // On failure the shell is left on the auth database; initShell still runs,
                        // and the method then reaches the exit command at the end.
                        final String authFailureMsg = AuthScripts.authFailureMessage(connectionConfig, authOut);
                        shellOutput.appendResult(new ShellOutput(authFailureMsg, shellStatus));
                        initShell(shellOutput, progressReporter);
                    }
                } else {
                    final String authScriptFile = AuthScripts.authCommandFor(connectionConfig);
                    final ShellOutput authOutput = runQueryWithoutState(authScriptFile);

                    // Here only output that is exactly 1 after trimming counts as success, and a
                    // failure gets a fixed message instead of authFailureMessage.
                    final boolean authSuccess = Strings.nullToEmpty(authOutput.getText()).trim().equals("1");
                    progressReporter.log(authenticateMsg, authSuccess, null, false);

                    final ShellStatus status = authOutput.getShellStatus();

                    if (authSuccess) {
                        shellOutput.appendResult(new ShellOutput("authenticated\n", status));
                        initShell(shellOutput, progressReporter);
                        return;
                    } else {
                        shellOutput.appendResult(new ShellOutput("authentication failed, please review connection settings.\n", status));
                        initShell(shellOutput, progressReporter);
                    }
                }
            } else {
                initShell(shellOutput, progressReporter);
                return;
            }

        } else {
            initShell(shellOutput, progressReporter);
        }

        // Reached only after a failed connection check or failed authentication; every successful
        // path returns earlier.
        runQueryWithoutState("exit");
    }

    /**
     * Collects lines until this command's boundary marker arrives and adds a trailing newline to
     * each kept line. It returns the text with the elapsed time and the current shellStatus.
     */
    @Override
    protected ShellOutput runScript(
        final String commandBoundary,
        final Consumer chunkHandler,
        final BooleanSupplier isCancelled
    ) {
        String line;
        StringBuilder output = new StringBuilder();
        final long start = System.currentTimeMillis();
        while (running) {
            try {
                line = null;
                // readLine is only called when ready() reports data, so while the shell is silent
                // the loop re-checks cancellation and the running flag about every 10 ms instead
                // of blocking.
                if (reader.ready()) {
                    line = reader.readLine();
                }
                // Cancellation has been requested
                if (isCancelled != null && isCancelled.getAsBoolean()) {
                    // Cancellation is checked after the read, so a line read in this same pass is
                    // dropped rather than added.
                    break;
                }

                // There was nothing to read in the output
                if (line == null) {
                    pause(100 / 10);
                    continue;
                }

                // The marker counts either as a whole line or at the end of a line after any text
                // ending in "> ", such as a prompt.
                if (line.equals(commandBoundary) || line.endsWith("> " + commandBoundary)) {
                    break;
                }

                // Any other line carrying the session prefix is treated as a boundary that does
                // not match and raises IllegalStateException rather than being returned as output.
                if (line.startsWith(sessionPrefix)) {
                    throw new IllegalStateException("Unexpected boundary: '" + line + "', expected '" + commandBoundary + "'");
                }

                if (IGNORED_LINES.contains(line)) {
                    Logger.debug("Ignored line '" + line + "'.");
                    continue;
                }

                String l = line + "\n";
                output.append(l);
                if (chunkHandler != null) {
                    chunkHandler.accept(l);
                }
            } catch (IOException e) {
                // A read error does not end the loop; it waits 100 ms, logs, and retries while
                // running stays true.
                pause(100);
                Logger.warn(e, "Encountered exception reading shell output.");
            }
        }

        // The null chunk is sent even when the loop ended through cancellation or the running
        // flag.
        if (chunkHandler != null) {
            // tells consumers that the stream is fully consumed
            chunkHandler.accept(null);
        }

        final Duration duration = Duration.ofMillis(System.currentTimeMillis() - start);
        return new ShellOutput(output.toString(), duration, shellStatus);
    }

}
