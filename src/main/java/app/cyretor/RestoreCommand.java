/*
 * Builds the command that runs the restore tool and turns each line the tool prints into calls on
 * a RestoreLogSink. The factories find the executable and its version through the connection. The
 * command's own arguments are security options first and then authentication options, and each
 * option is rendered as one token. processLogLine tests one line against a fixed series of
 * patterns, and the first pattern that matches decides what happens. A finished-restore line is
 * held back in a shared static field until a documents-restored line arrives, and a line that
 * matches no pattern is reported as a warning.
 */
package app.cyretor;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.utils.FileLocation;
import app.utils.Platform2;
import app.utils.connman.Connection4;
import app.utils.docsview.LogLevel;
import t3.utils.tool.ToolLocationException;
import t3.utils.tool.ToolLocator;

public class RestoreCommand extends SshTunnelCommand {

    /**
     * Static, so one slot is shared by every call and every listener. It holds the last
     * finished-restore report, and runs only when a documents-restored line is seen. It is never
     * cleared after it runs, so a later documents-restored line with no new finished line runs the
     * same report again.
     */
    static Runnable deferredAction = null;

    public static RestoreCommand create(String location, String version) throws ToolException {
        return new RestoreCommand(location, version);
    }

    /**
     * The connection resolves the restore tool with the given resolver; its executable path and
     * version string become the command's location and version.
     */
    public static RestoreCommand fromConnection(Connection4 c, VersionResolver vol) throws ToolLocationException {
        ToolLocator resolved = c.resolveMongoRestore(vol);
        return create(resolved.resolveExecutable(), resolved.getVersionString());
    }

    private RestoreCommand(String location, String version) throws ToolException {
        super(location, version);
    }

    @Override
    protected ProcessBuilder createProcessBuilder(List args) {
        // Prefix placed ahead of the arguments: empty on most platforms, and holding the single
        // element "arch -x86_64" on ARM macOS.
        List blocker = new ArrayList();
        if (Platform2.isArmMacOs()) {
            blocker.add("arch -x86_64");
        }
        return super.buildProcessBuilder(blocker, args);
    }

    @Override
    protected List adaptArguments(List arguments) {
        // Each FileLocation becomes one string through formatArg, so an option with a value stays
        // a single token instead of a name token and a value token. For example, name --db with
        // value a"b becomes --db="a\"b".
        return (List) ((List<FileLocation>) arguments).stream().map(ToolArgsBuilder::formatArg).collect(Collectors.toList());
    }

    @Override
    protected List getBaseArguments(Connection4 connection) {
        // Security options come before authentication options. Passing this lets buildSslOptions
        // see a RestoreCommand and leave out the invalid-certificate option for DNS seedlists.
        // Host options are not added here; SshTunnelCommand.buildProcess adds them.
        List args = new ArrayList();
        args.addAll(ToolArgsBuilder.buildSecurityArgs(this, connection));
        args.addAll(ToolArgsBuilder.buildAuthArgs(this, connection));
        return args;
    }

    public static void processLogLine(String line, RestoreLogSink listener) {
        // Null and empty lines are dropped without any callback.
        if (Strings.isNullOrEmpty(line)) {
            return;
        }
        // Only this check uses the trimmed copy; every pattern below is matched against the
        // untrimmed line.
        String tuned = line.trim();
        if (tuned.endsWith("WARNING: ignoring unsupported URI parameter 'replicaset'")) {
            return;
        }
        // Each branch returns once it matches, so a line that several patterns could match is
        // handled by the earliest one here.
        Matcher matcher = RestoreLogPatterns.prepareCollectionsPattern.matcher(line);
        if (matcher.find()) {
            listener.logStatus("Preparing collections to restore from", LogLevel.NORMAL);
            return;
        }
        matcher = RestoreLogPatterns.progressPattern.matcher(line);
        if (matcher.find()) {
            // parseSize turns each number and unit pair into a long, and the done and total
            // amounts go to the listener as they are.
            long values = RestoreLogPatterns.parseSize(matcher.group("done"), matcher.group("doneUnit"));
            long total = RestoreLogPatterns.parseSize(matcher.group("total"), matcher.group("totalUnit"));
            listener.updateProgress(matcher.group("db"), matcher.group("collection"), values, total);
            return;
        }
        matcher = RestoreLogPatterns.restoringCollectionPattern.matcher(line);
        if (matcher.find()) {
            String source = matcher.group("source").trim();
            // The source group is trimmed. When it is empty, the message is just "Restoring".
            listener.logCollection(matcher.group("db"), matcher.group("collection"), "Restoring" + (!source.isEmpty() ? " from " + source : ""));
            return;
        }
        matcher = RestoreLogPatterns.checkingCollectionDataPattern.matcher(line);
        if (matcher.find()) {
            listener.logStatus("Checking for collection data", LogLevel.NORMAL);
            return;
        }
        matcher = RestoreLogPatterns.buildingCollectionListPattern.matcher(line);
        if (matcher.find()) {
            listener.logStatus("Building a list of collections to restore", LogLevel.NORMAL);
            return;
        }
        matcher = RestoreLogPatterns.restoreIndexesPattern.matcher(line);
        if (matcher.find()) {
            String source = matcher.group("source").trim();
            listener.logCollection(matcher.group("db"), matcher.group("collection"), "Restoring index" + (!source.isEmpty() ? " from " + source : ""));
            return;
        }
        matcher = RestoreLogPatterns.noIndexesPattern.matcher(line);
        if (matcher.find()) {
            String db = matcher.group("db");
            String col = matcher.group("collection");

            // The db and collection groups can be null. In that case the line is used up and
            // nothing is reported.
            if (db != null && col != null) {
                listener.logCollection(db, col, "No indexes to restore for collection " + db + "." + col);
            }
            return;
        }
        matcher = RestoreLogPatterns.readingMetadataPattern.matcher(line);
        if (matcher.find()) {
            String source = matcher.group("source").trim();
            listener.logCollection(matcher.group("db"), matcher.group("collection"), "Reading metadata" + (!source.isEmpty() ? " from " + source : ""));
            return;
        }
        matcher = RestoreLogPatterns.restoreErrorPattern.matcher(line);
        if (matcher.find()) {
            String db = matcher.group("db");
            String col = matcher.group("collection");

            // When the line names a collection, the errorMessage group is reported against it as a
            // warning. Otherwise the separate message group is logged as a general warning.
            if (db != null && col != null) {
                listener.logEvent(db, col, matcher.group("errorMessage"), LogLevel.WARNING);
            } else {
                listener.logMessage(matcher.group("message"), LogLevel.WARNING);
            }
            return;
        }
        matcher = RestoreLogPatterns.finishedRestorePattern.matcher(line);
        if (matcher.find()) {
            String db = matcher.group("db");
            String col = matcher.group("collection");
            String message = matcher.group("message");
            String docsCount = matcher.group("numOfDocs");
            String docsFailed = matcher.group("numOfFailures");
            // The values are captured now, but logFailure runs only when a documents-restored line
            // arrives. A second finished line before that replaces the first report, which is then
            // never sent.
            deferredAction = () -> {
                listener.logFailure(db, col, message, docsCount, docsFailed);
            };
            return;
        }
        // Blank lines are dropped here, ahead of the documents-restored check.
        if (RestoreLogPatterns.blankLinePattern.matcher(line).find()) {
            return;
        }
        matcher = RestoreLogPatterns.documentsRestoredPattern.matcher(line);
        if (matcher.find()) {
            // Runs the pending report if one exists. The field is not reset, so the report stays
            // stored.
            if (deferredAction != null) {
                deferredAction.run();
            }
            return;
        }
        matcher = RestoreLogPatterns.donePattern.matcher(line);
        if (matcher.find()) {
            return;
        }
        matcher = RestoreLogPatterns.clusteredIndexFailedPattern.matcher(line);
        if (matcher.find()) {
            // The db and collection groups are joined with a dot ahead of the fixed advice text.
            listener.logUnsupported(matcher.group("db") + "." + matcher.group("collection") + " contains Clustered Index, which is not supported on MongoDB server versions < 5.3. Consider using --noOptionsRestore option.");
            return;
        }
        // The failure pattern is tried before the assertion pattern, and only the first match
        // reports its message group.
        for (Pattern pattern : Arrays.asList(RestoreLogPatterns.failedPattern, RestoreLogPatterns.assertionPattern)) {
            matcher = pattern.matcher(line);
            if (matcher.find()) {
                listener.logUnsupported(matcher.group("message"));
                return;
            }
        }
        // Deprecation notices, index-document lines and help hints are consumed without any
        // report.
        matcher = RestoreLogPatterns.deprecatedDbArgsPattern.matcher(line);
        if (matcher.find()) {
            return;
        }
        matcher = RestoreLogPatterns.indexDocumentPattern.matcher(line);
        if (matcher.find()) {
            return;
        }
        matcher = RestoreLogPatterns.HELP_HINT_PATTERN.matcher(line);
        if (matcher.find()) {
            return;
        }
        // Any line left over goes to the listener whole and untrimmed, as a warning.
        listener.logWarning(line);
    }
}
