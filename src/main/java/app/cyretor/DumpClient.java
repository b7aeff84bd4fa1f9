/*
 * Wraps a dump executable as an SSH-tunnelled command and turns its log output into listener
 * callbacks. Instances come from create or createFor, which resolves the executable and its
 * version from a connection. The constructor rejects versions below 3.0.0 before the object can be
 * used. Command arguments come from getBaseArguments (security, then authentication) and are
 * turned into strings by adaptArguments. parseLine is static and keeps no state: it tests a fixed
 * sequence of log patterns and reports the first match to the listener.
 */
package app.cyretor;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.FileLocation;
import app.utils.Platform2;
import app.utils.connman.Connection4;
import t3.utils.connman.version.ToolVersionNumber;
import t3.utils.tool.ToolLocationException;
import t3.utils.tool.ToolLocator;

public class DumpClient extends SshTunnelCommand {
    // Minimum supported mongodump executable version
    private static final ToolVersionNumber minVersion = ToolVersionNumber.of(3, 0, 0);

    /**
     * Checked in the constructor, so a tool older than minVersion never yields an instance; for
     * example 2.6.0 fails and 3.0.0 passes.
     */
    @Override
    protected boolean isVersionSupported() throws ToolException {
        return getVersion().isAtLeast(minVersion);
    }

    public static DumpClient create(String executable, String version) throws ToolException {
        return new DumpClient(executable, version);
    }

    public static DumpClient createFor(Connection4 connection, VersionResolver resolver) throws ToolLocationException {
        final ToolLocator loc = connection.resolveMongoDump(resolver);
        return create(loc.resolveExecutable(), loc.getVersionString());
    }

    protected DumpClient(String executable, String version) throws ToolException {
        super(executable, version);

        // An unsupported version aborts construction with a ToolException that carries the full
        // version string, so the property below is only set on accepted tools.
        if( !isVersionSupported() ) {
            final ToolVersionNumber ver = getVersion();
            throw new ToolException("mongodump executable version is not supported: " + ver.toFullString());
        }

        setProperty("isLocalExcludedFromFullExport", true);
    }

    @Override
    protected ProcessBuilder createProcessBuilder(List<String> args) {
        final List<String> pre = new ArrayList<>();
        // The prefix is added as a single list element that contains a space, ahead of the regular
        // arguments.
        if (Platform2.isArmMacOs()) {
            pre.add("arch -x86_64");
        }
        return super.buildProcessBuilder(pre, args);
    }

    @Override
    protected List<FileLocation> getBaseArguments(Connection4 connection) {
        final List<FileLocation> args = new ArrayList<>();

        // Security arguments come first and authentication arguments second; the returned list
        // keeps that order.
        args.addAll(ToolArgsBuilder.buildSecurityArgs(this, connection));
        args.addAll(ToolArgsBuilder.buildAuthArgs(this, connection));

        return args;
    }

    @Override
    protected List<String> adaptArguments(List<FileLocation> args) {
        return args.stream().map(ToolArgsBuilder::formatArg).collect(Collectors.toList());
    }

    /**
     * Each branch calls exactly one listener method and returns, so the order of the checks
     * decides which handler wins when several patterns could match a line. A null or empty line
     * produces no callback. A line that matches nothing reaches logWarning unchanged.
     */
    public static void parseLine(String line, RestoreListener listener) {
        Logger.debug("Parsing line = |{0}|", line);

        if (Strings.isNullOrEmpty(line)) {
            // Do not report empty lines as warnings.
            return;
        }

        // Only the end of the trimmed line is checked, so any leading timestamp or spacing still
        // matches.
        if( line.trim().endsWith("WARNING: ignoring unsupported URI parameter 'replicaset'") ) {
            // Known warning, ignored.
            return;
        }

        Matcher matcher = DumpLogPatterns.progressPattern.matcher(line);
        if (matcher.find()) {
            try {
                final String database = matcher.group("db");
                final String collection = matcher.group("collection");
                final long processed = Long.parseLong(matcher.group("done"));
                final long total = Long.parseLong(matcher.group("total"));
                listener.updateProgress(database, collection, processed, total);
                return;
            } catch( NumberFormatException e ) {
                Logger.warn(e);
            }
        }

        matcher = DumpLogPatterns.FAILED_PATTERN.matcher(line);
        if (matcher.find()) {
            final String error = matcher.group("error");
            listener.logUnsupported(error);
            return;
        }

        // Carries no detail from the line, so the listener receives a fixed generic message.
        matcher = DumpLogPatterns.HELP_HINT_PATTERN.matcher(line);
        if (matcher.find()) {
            listener.logUnsupported("Unexpected error");
            return;
        }

        matcher = DumpLogPatterns.dumpingUsersAndRolesPattern.matcher(line);
        if (matcher.find()) {
            final String database = matcher.group("db");
            listener.logError(database);
            return;
        }

        matcher = DumpLogPatterns.repairCursorFoundPattern.matcher(line);
        if (matcher.find()) {
            try {
                final String database = matcher.group("db");
                final String collection = matcher.group("collection");
                final long numOfDocs = Long.parseLong(matcher.group("numOfDocs"));
                listener.logDone(database, collection, numOfDocs);
                return;
            } catch( NumberFormatException e ) {
                Logger.warn(e);
            }
        }

        matcher = DumpLogPatterns.doneDumpingPattern.matcher(line);
        if (matcher.find()) {
            try {
                final String database = matcher.group("db");
                final String collection = matcher.group("collection");
                final String message = matcher.group("message");
                final long numOfDocs = Long.parseLong(matcher.group("numOfDocs"));
                listener.logCount(database, collection, message, numOfDocs);
                return;
            } catch( NumberFormatException e ) {
                Logger.warn(e);
            }
        }

        // The three patterns share one handler. A path group that did not take part in the match
        // gives null, which becomes an empty Optional.
        for(Pattern pattern: Arrays.asList(
                DumpLogPatterns.writingRepairPattern,
                DumpLogPatterns.writingMetadataPattern,
                DumpLogPatterns.writingArchivePattern)) {
            matcher = pattern.matcher(line);
            if (matcher.find()) {
                final String database = matcher.group("db");
                final String collection = matcher.group("collection");
                final String message = matcher.group("message");
                listener.logDetail(database, collection, message, Optional.ofNullable(matcher.group("path")));
                return;
            }
        }

        // Blank lines are ignored.
        if (DumpLogPatterns.blankLinePattern.matcher(line).find()) {
            return;
        }

        matcher = DumpLogPatterns.doneCollectionPattern.matcher(line);
        if (matcher.find()) {
            final String database = matcher.group("db");
            final String collection = matcher.group("collection");
            // Unlike the earlier branches, a parse failure here is not caught, so a
            // NumberFormatException reaches the caller of parseLine.
            final long numOfTasks = Long.parseLong(matcher.group("done"));
            listener.logSkipped(database, collection, numOfTasks);
            return;
        }

        // Fallback for any line that no earlier pattern recognised; the raw, untrimmed line is
        // passed on.
        listener.logWarning(line);
    }
}
