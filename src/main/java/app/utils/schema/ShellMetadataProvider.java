/*
 * Answers completion lookups by running JavaScript snippets through a ScriptExecutor and parsing
 * the JSON it prints. It caches database names, collection names per database expression, and
 * sampled field trees per collection expression. Each shell-querying lookup reads the shell
 * status, takes the lock, then calls updateShellStatus, which empties those caches when the status
 * differs from the previous one. A parse failure sets parseFailed, after which lookups stop
 * querying the shell until the status changes. Database and collection names reach the shell as
 * escaped string literals inside getSiblingDB and getCollection calls.
 */
package app.utils.schema;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.FunctionElement;
import app.utils.connman.Connection3;
import t3.utils.connman.version.CompletionItem;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField2;
import t3.utils.datefilter.ParseException2;
import t3.utils.uuid.DocumentConverter;
import t3.utils.extjson.ExtendedJsonParser;
import app.utils.shell.MongoShell;
import app.utils.shell.ScriptExecutor;
import app.utils.shell.ShellOutput;
import app.utils.shell.ShellStatus;

/**
 * Document field provider backed by the shell executor.
 */
public class ShellMetadataProvider extends FieldIndex {

    private final ExtendedJsonParser jsonParser = new ExtendedJsonParser();
    /**
     * Maximum number of documents sampled per collection.
     */
    private final int defaultLimit = 10;
    private final ScriptExecutor session;
    /**
     * Guards the caches, shellStatus and parseFailed; it must be reentrant because
     * cacheSampleDocuments locks again while getDocument holds it.
     */
    private final Lock lock = new ReentrantLock();
    private final List databaseNames = new ArrayList<>();
    /**
     * Keyed by the full database expression, such as db.getSiblingDB("shop"), not by the bare
     * name.
     */
    private final Map collectionNamesByDb = new HashMap<>();
    /**
     * Keyed by collection expression; values are field trees, including empty ones cached after a
     * timeout.
     */
    private final Map sampleCache = new HashMap<>();
    /**
     * Most recently built sample tree from any collection; getRoot and uncached lookups return it.
     */
    private DocumentField2 latestDocument = new DocumentField2();
    /**
     * Status seen by the previous lookup, compared in updateShellStatus; it also supplies the
     * current database for collection labels.
     */
    private ShellStatus shellStatus;
    /**
     * Once set, lookups return cached data or null without asking the shell, until a status change
     * resets it.
     */
    private boolean parseFailed;

    public ShellMetadataProvider(final ScriptExecutor session) {
        this.session = session;
    }

    /**
     * Return the version reported by the shell for the given expression;
     * it returns null if the expression is blank or earlier parsing failed.
     *
     * @param query the request query
     * @return the version
     */
    @Override
    public CompletionItem getCollection(final String query) {
        if (StringUtils.isBlank(query)) {
            return null; // don't request anything on the shell
        }

        // The status is read before taking the lock and passed to updateShellStatus, which may
        // clear every cache before the query runs.
        final ShellStatus shellStatus = session.getShellStatus();
        lock.lock();
        updateShellStatus(shellStatus);
        try {
            if (!parseFailed) {
                final String json = session.runQueryWithoutState(query
                        + ".version()").getText();
                // The shell prints the result of the expression's version(); ServerVersion.parseOr
                // turns that text into a version, with SERVER_5_0 passed as the alternative value.
                return ServerVersion.parseOr(json,
                        ServerVersion.SERVER_5_0);
            }
        } finally {
            lock.unlock();
        }
        // Reached only when parseFailed is set.
        return null;
    }

    /**
     * Return the version reported by the shell for "db".
     *
     * @param query the request query (not used)
     * @return the version
     */
    @Override
    public CompletionItem getIndex(final String query) {
        // The query argument is ignored; the version is always asked of the current db.
        return getCollection("db");
    }

    protected String toDatabaseExpression(final String dbName) {
        // escapeEcmaScript backslash-escapes quotes and other special characters, so a name
        // containing a double quote cannot end the string literal early.
        return "db.getSiblingDB(\""
                + StringEscapeUtils.escapeEcmaScript(dbName)
                + "\")";
    }

    /**
     * Return a list of database names from the currently connected shell.
     *
     * @return a list of database names
     */
    @Override
    public List listFieldNames() {
        final ShellStatus shellStatus = session.getShellStatus();
        lock.lock();
        updateShellStatus(shellStatus);
        try {
            // Fetched only while the list is empty, so a shell that reports no databases is asked
            // again on each call.
            if (!parseFailed && databaseNames.isEmpty()) {
                final ShellOutput so = session
                        .runQueryWithoutState("printjson({ names: db._mongo.getDBNames() })");

                // A non-OK status leaves the list unchanged and sets no flag, so the next call
                // tries again.
                if (so.getShellStatus().isStatusOk()) {
                    final String json = so.getText();

                    try {
                        final List newDbs = toCompletionItems(
                                DocumentConverter.toDocument(
                                        jsonParser.parseSimple(json, false))
                                        .getList("names", String.class),
                                "database-name");
                        // Appended to the cached list, which is also the object returned to
                        // callers.
                        databaseNames.addAll(newDbs);
                    } catch (final ParseException2 e) {
                        parseFailed = true;
                        Logger.error(e, "Error while parsing database names.");
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return databaseNames;
    }

    /**
     * Return a list of collection names from the currently connected shell.
     *
     * @param databaseExpr the database name
     * @return a list of collection names
     */
    @Override
    public List listCollections(final String databaseExpr) {
        // The name is wrapped into a getSiblingDB expression, so it shares the listIndexes cache
        // entry for that expression.
        return listIndexes(toDatabaseExpression(databaseExpr));
    }

    /**
     * Return a list of collection names from the currently connected shell.
     *
     * @param databaseExpr the current database expression
     * @return a list of collection names
     */
    @Override
    public List listIndexes(final String databaseExpr) {
        // Blank input gives null, not an empty list.
        if (StringUtils.isBlank(databaseExpr)) {
            return null; // don't request anything on the shell
        }

        final ShellStatus shellStatus = session.getShellStatus();
        lock.lock();
        updateShellStatus(shellStatus);
        try {
            if (!parseFailed && !collectionNamesByDb.containsKey(databaseExpr)) {
                final ShellOutput so = session
                        .runQueryWithoutState("printjson({ names: " + databaseExpr + ".getCollectionNames() })");

                if (so.getShellStatus().isStatusOk()) {
                    final String json = so.getText();

                    try {
                        final Document response = DocumentConverter.toDocument(
                                jsonParser.parseSimple(json, false));

                        final List<String> collectionNames = new ArrayList<>(
                                response.getList("names", String.class));
                        final List newCols = toCompletionItems(collectionNames,
                                "collection-name");
                        // A successful parse is cached even when empty, so that expression is not
                        // queried again until the status changes.
                        collectionNamesByDb.put(databaseExpr, newCols);
                    } catch (final ParseException2 e) {
                        parseFailed = true;
                        Logger.error(e, "Error while parsing collection names.");
                    }
                }
            }
            // Null when the shell status was not OK or parsing failed, since nothing was stored
            // for this expression.
            return (List) collectionNamesByDb.get(databaseExpr);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Label lookups for completion items, run lazily from the suppliers in toCompletionItems; any
     * type other than the two listed gives null.
     */
    private String resolveName(final String name, final String type) {
        String doc = null;
        switch (type) {
            case "database-name":
                doc = Connection3.getNameLabel(session.getConnection(),
                        name);
                break;
            case "collection-name":
                // Uses the database from shellStatus as it is when the supplier runs, which may
                // differ from when the list was built.
                doc = Connection3.getFieldLabel(session.getConnection(),
                        shellStatus.getDb(),
                        name);
                break;
        }
        return doc;
    }

    private StyledString resolveStyledName(final String name, final String type) {
        StyledString doc = null;
        switch (type) {
            case "database-name":
                doc = Connection3.getStyledNameLabel(session.getConnection(),
                        name);
                break;
            case "collection-name":
                doc = Connection3.getStyledFieldLabel(session.getConnection(),
                        shellStatus.getDb(),
                        name);
                break;
        }
        return doc;
    }

    @Override
    public DocumentField2 findDocument(final String databaseExpr, final String collection) {
        // Turns a bare database name into its getSiblingDB expression before building the
        // collection expression.
        return findField(toDatabaseExpression(databaseExpr), collection);
    }

    /**
     * Find a document composed of the field at the given namespace.
     *
     * @param databaseExpr the database expression
     * @param collection   the collection name
     * @return the namespace structure
     */
    @Override
    public DocumentField2 findField(final String databaseExpr, final String collection) {
        if (StringUtils.isBlank(collection)) {
            return new DocumentField2(); // don't request anything on the shell
        }
        // Example: database expression db and collection orders give db.getCollection("orders"),
        // which is also the sampleCache key.
        final String collectionExpr = databaseExpr
                + ".getCollection(\""
                + StringEscapeUtils.escapeEcmaScript(collection)
                + "\")";
        return getDocument(collectionExpr);
    }

    /**
     * Return the DocumentField2 corresponding to a collection expression.
     *
     * @param collectionExpr the collection expression
     * @return the namespace
     */
    @Override
    public DocumentField2 getDocument(String collectionExpr) {
        if (StringUtils.isBlank(collectionExpr)) {
            return new DocumentField2(); // don't request anything on the shell
        }

        final ShellStatus shellStatus = session.getShellStatus();
        lock.lock();
        updateShellStatus(shellStatus);
        try {
            if (!parseFailed && !sampleCache.containsKey(collectionExpr)) {
                // Default, we currently assume extended JSON.
                String printjson = "function(f) { print(EJSON.stringify(f, null, '')); }";
                if (session instanceof MongoShell) {
                    // MongoShell sessions print documents through tojson.
                    printjson = "function(f) { print(tojson(f, '', true)); }";
                }

                // Samples the newest documents by _id through the _id index, at most defaultLimit
                // of them, with 3000 ms of server time, printing each document on its own line for
                // cacheSampleDocuments to parse.
                final String f = collectionExpr + ".find()"
                        + ".hint({_id : 1}).sort({_id: -1})"
                        + ".limit(" + defaultLimit
                        + ").maxTimeMS(3000)"
                        + ".forEach(" + printjson + ")";
                final ShellOutput output = session.runQueryWithoutState(f);
                if (!cacheSampleDocuments(collectionExpr, output)) {
                    // Sampling failures are recognised only by the shell's message text; the hint
                    // error triggers a second query without hint or sort.
                    if (output.getText().contains("hint provided does not correspond to an existing index")) {
                        final String fallback = collectionExpr + ".find()"
                                + ".limit(" + defaultLimit
                                + ").maxTimeMS(3000)"
                                + ".forEach(" + printjson + ")";
                        final ShellOutput fallbackOutput = session.runQueryWithoutState(fallback);
                        // Caching an empty tree on timeout keeps later lookups from running the
                        // slow query again; other failures cache nothing and are retried on the
                        // next call.
                        if (!cacheSampleDocuments(collectionExpr, fallbackOutput) &&
                                fallbackOutput.getText().contains("operation exceeded time limit")) {
                            // Timed out: cache an empty field tree.
                            sampleCache.put(collectionExpr, new DocumentField2());
                        }
                    } else if (output.getText().contains("operation exceeded time limit")) {
                        // Timed out: cache an empty field tree.
                        sampleCache.put(collectionExpr, new DocumentField2());
                    }
                }
            }
            // This returns the cached tree for collectionExpr. Only when none is cached does it
            // fall back to the most recently built tree.
            final DocumentField2 cached = (DocumentField2) sampleCache.get(collectionExpr);
            return cached != null ? cached : getRoot();
        } finally {
            lock.unlock();
        }
    }

    private void updateShellStatus(final ShellStatus shellStatus) {
        // The first call only records the status; later, any status not equal to the stored one
        // clears all three caches and the parse-failure flag. Callers hold the lock because these
        // fields are shared.
        if (this.shellStatus != null && !this.shellStatus.equals(shellStatus)) {
            databaseNames.clear();
            collectionNamesByDb.clear();
            sampleCache.clear();
            parseFailed = false;
            Logger.debug(
                    "Shell status changed from previous status '" + this.shellStatus + "' " +
                            "to current status '" + shellStatus + "'. " +
                            "Caches have been cleared.");
        }
        this.shellStatus = shellStatus;
    }

    private boolean cacheSampleDocuments(final String collectionExpr,
                                         final ShellOutput output) {
        if (output.getShellStatus().isStatusOk()) {
            final List<Document> documents = new ArrayList<>(defaultLimit);
            // Each non-empty output line is parsed as one document; a null text is treated as
            // empty.
            for (final String line : Strings.nullToEmpty(output.getText()).split("\\n")) {
                final String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    try {
                        documents.add(DocumentConverter.toDocument(jsonParser.parseSimple(trimmed, false)));
                    } catch (final Exception e) {
                        Logger.debug(e, "Couldn't parse line '" + trimmed + "'.");
                        // The first unparsable line ends parsing but keeps documents already read,
                        // so two documents followed by an error line still yield two.
                        break;
                    }
                }
            }
            // No documents means failure, so getDocument goes on to inspect the output for hint or
            // timeout messages.
            if (documents.isEmpty()) {
                Logger.debug("Couldn't parse any lines, ignoring. Text was:\n" + output.getText());
                return false;
            }

            // Bootstrap root field.
            latestDocument = fromDocuments(documents, isReady());
            // Locking again is allowed because the lock is reentrant and getDocument already holds
            // it.
            lock.lock();
            try {
                sampleCache.put(collectionExpr, latestDocument);
            } finally {
                lock.unlock();
            }
            return true;
        }
        return false;
    }

    private List toCompletionItems(final List<String> names, final String type) {
        // Each name becomes a FunctionElement whose plain and styled labels are computed on demand
        // by resolveName and resolveStyledName; Stream.toList gives an unmodifiable list.
        return names.stream().map(name -> new FunctionElement(name,
                        type,
                        () -> resolveName(name, type),
                        (Supplier<StyledString>) () -> resolveStyledName(name, type)))
                .toList();
    }

    @Override
    public DocumentField2 getRoot() {
        // Returns whatever tree was built last, which may come from a different collection than
        // the caller's.
        return latestDocument;
    }

}
