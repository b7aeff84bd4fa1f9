package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoNamespace;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.uuid.BsonUtils;
import t3.utils.uuid.DocumentConverter;

/**
 * Searches the documents of collections for field names and/or values matching a text (plain or
 * regular expression). Runs on its own thread; the matches of each document are handed to the
 * result consumer as they are found, and the done callback runs once at the end (also after an
 * error or stop).
 */
public class ValueSearcher {

    /**
     * These fields are volatile because the worker thread and the callers of stop, isRunning and
     * getError run on different threads.
     */
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile Throwable error;
    /**
     * Holds the cursor being read, so stop can close it and end a hasNext that is waiting on the
     * server.
     */
    private volatile MongoCursor<Document> cursor;
    private final BsonUtils converter = new BsonUtils();

    public boolean isRunning() {
        return running;
    }

    /** The failure of the last search, or null. */
    public Throwable getError() {
        return error;
    }

    /** Stops a running search; the done callback still runs. */
    public void stop() {
        // stopped is set before the cursor is closed, so the failure the closed cursor causes in
        // the worker is neither logged nor kept as the error.
        stopped = true;
        MongoCursor<Document> current = cursor;
        if (current != null) {
            try {
                current.close();
            } catch (RuntimeException e) {
                Logger.debug(e, "Closing the search cursor failed");
            }
        }
    }

    /**
     * @param collections the MongoCollection objects to search
     * @param text        the text to look for
     * @param matchCase   compare case-sensitively
     * @param regex       the text is a regular expression
     * @param find        filter, projection, sort, skip and limit of the documents to search
     * @param onFound     receives the ItemInfo matches of each document
     * @param onDone      runs when the search ends
     * @param searchType  whether values, names or both are compared
     */
    public void search(List collections, String text, boolean matchCase, boolean regex, FindQuery find,
                       Consumer<List> onFound, Runnable onDone, ProgressDialogApi searchType) {
        final Pattern pattern;
        try {
            // Plain text is quoted so that characters such as . or * match literally. UNICODE_CASE
            // extends case-insensitive matching beyond ASCII.
            pattern = Pattern.compile(regex ? text : Pattern.quote(text),
                    matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (PatternSyntaxException e) {
            // a bad expression ends the search before it starts, reported as a failed search
            error = e;
            // On this path onDone runs on the caller's thread and running is never set, unlike the
            // normal end, which runs on the worker thread.
            onDone.run();
            return;
        }
        // The list is copied before the thread starts, so later changes to the caller's list do
        // not affect this search.
        final List targets = new ArrayList(collections);
        running = true;
        // Reset before the thread starts, so a stop from an earlier search does not end this one.
        stopped = false;
        error = null;
        new NamedThread(() -> {
            try {
                for (Object target : targets) {
                    if (stopped) {
                        break;
                    }
                    searchCollection((MongoCollection<Document>) target, pattern, find, onFound, searchType);
                }
            } catch (Throwable e) {
                // Only a failure not caused by stop counts as an error.
                if (!stopped) {
                    Logger.error(e, "Value search failed");
                    error = e;
                }
            } finally {
                cursor = null;
                running = false;
                // onDone runs on the worker thread after running is false, so the callback sees
                // the search as finished; UI callers must switch threads themselves.
                onDone.run();
            }
        }, "value-search").start();
    }

    private void searchCollection(MongoCollection<Document> collection, Pattern pattern, FindQuery find,
                                  Consumer<List> onFound, ProgressDialogApi searchType) {
        // A null filter searches every document.
        FindIterable<Document> iterable = collection.find(find.getFilter() != null ? find.getFilter() : new Document());
        if (find.hasProjection()) {
            iterable = iterable.projection(find.getProjection());
        }
        if (find.hasSort()) {
            iterable = iterable.sort(find.getSort());
        }
        // Zero or negative skip and limit values leave the cursor unbounded.
        if (find.getSkip() > 0) {
            iterable = iterable.skip(find.getSkip());
        }
        if (find.getLimit() > 0) {
            iterable = iterable.limit(find.getLimit());
        }
        try (MongoCursor<Document> documents = iterable.iterator()) {
            // Published so that stop can close the cursor from another thread; the
            // try-with-resources block closes it on every exit as well.
            cursor = documents;
            while (!stopped && documents.hasNext()) {
                DocumentField2 document = DocumentConverter.toFieldTree(documents.next());
                // the results table shows each match's _id, as the cursors of the document views name it
                document.setIdFieldName("_id");
                List found = new ArrayList();
                for (Object child : document.getChildren()) {
                    collectMatches((DocumentField) child, pattern, searchType, collection.getNamespace(), found);
                }
                // Checked again so that no matches are handed over after a stop.
                if (!found.isEmpty() && !stopped) {
                    onFound.accept(found);
                }
            }
        }
    }

    private void collectMatches(DocumentField field, Pattern pattern, ProgressDialogApi searchType, MongoNamespace namespace, List found) {
        String path = StringUtils.join(field.getPathNames(), ".");
        String name = field.getName() == null ? "" : field.getName();
        List nameRanges = new ArrayList();
        List valueRanges = new ArrayList();
        String label = "";
        // A null searchType compares both names and values, like VALUE_NAME.
        if (searchType != ProgressDialogApi.VALUE) {
            // the ranges are offsets in the path text, whose last segment is the name
            int offset = path.length() - name.length();
            for (Pair<Integer, Integer> range : matchRanges(pattern, name)) {
                nameRanges.add(new Pair<>(range.getFirst() + offset, range.getSecond() + offset));
            }
        }
        // Only fields without children have their values compared; fields with children are
        // matched by name only.
        if (searchType != ProgressDialogApi.NAME && !field.hasChildren()) {
            label = converter.getDisplayValue(field);
            valueRanges.addAll(matchRanges(pattern, label == null ? "" : label));
        }
        if (!nameRanges.isEmpty() || !valueRanges.isEmpty()) {
            // the results table shows the database and the collection of each match
            found.add(new ItemInfo(namespace.getDatabaseName(), namespace.getCollectionName(), field, label, nameRanges, valueRanges));
        }
        // Children are visited after their parent is added, so a parent's match comes before its
        // children's matches in the list.
        if (field.hasChildren()) {
            for (Object child : field.getChildren()) {
                collectMatches((DocumentField) child, pattern, searchType, namespace, found);
            }
        }
    }

    private static List<Pair<Integer, Integer>> matchRanges(Pattern pattern, String text) {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Zero-length matches, such as those of a* or ^, would mark nothing and are dropped.
            // find still moves past them, so the loop ends.
            if (matcher.end() == matcher.start()) {
                continue;
            }
            ranges.add(new Pair<>(matcher.start(), matcher.end()));
        }
        return ranges;
    }
}
