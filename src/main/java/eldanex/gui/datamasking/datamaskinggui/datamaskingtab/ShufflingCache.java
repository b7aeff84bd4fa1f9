package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import app.utils.document.DocumentField;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.SessionLogs;

/**
 * Provides a caching mechanism for deferred shuffling of values.
 *
 * <p>In order to shuffle the values of a certain field type, all the data of that type must be read into memory.
 * The cached values are shuffled here and written back to the original fields through the registered listeners.
 * The original map is updated in-place as part of the process.</p>
 */
class ShufflingCache
{
    private final List<BiConsumer<DocumentField, Object>> listeners = new ArrayList<>();

    private final Map<DocumentField, Object> entries = new HashMap<>();

    /**
     * Groups cached entries into the separate maps that shuffleEntries shuffles one by one.
     */
    private final MainController collector = new MainController(this);

    private SessionLogs document;

    /** The cache size limit. */
    private static final int MAX_ENTRIES = 1000;

    /** Saves the given value in a temporary ledger. */
    void put(DocumentField dst, Object value)
    {
        // Permit cache size to grow to at most MAX_ENTRIES elements, then clear the cache.
        if (entries.size() >= MAX_ENTRIES) clear();
        // When the cache reaches MAX_ENTRIES, earlier values are dropped unshuffled; e.g. entry
        // 1001 empties the cache and starts again at size 1.
        entries.put(dst, value);
    }

    /** Flushes all previously saved entries without shuffling them and writing them to source. */
    void clear() { entries.clear(); }

    void addListener(BiConsumer<DocumentField, Object> listener)
    {
        listeners.add(listener);
    }

    /**
     * Shuffle all distinct lists representing the values of shuffling-enabled fields.
     *
     * @param document the session logs, so that the audit log can be updated.
     */
    void shuffleAll(SessionLogs document)
    {
        // Kept in a field so shuffleEntries can write to this session's main log.
        this.document = document;
        this.entries.entrySet().stream()
                .collect(collector)
                .forEach(this::shuffleEntries);
    }

    /**
     * Shuffles a list of cached values and matches the shuffled elements to the previous container fields.
     * @param in the entries to shuffle.
     */
    void shuffleEntries(Map<DocumentField, Object> in)
    {
        // Do not shuffle oversized aggregators.
        if (in.size() >= MAX_ENTRIES) return;

        // Values are shuffled within one group only, so each group's set of values stays the same
        // while the fields holding them change.
        List<Object> shuffledValues = new ArrayList<>(in.values());
        Collections.shuffle(shuffledValues);
        final Iterator<Object> shuffledLoop = shuffledValues.iterator();
        Object newValue;

        for (final Map.Entry<DocumentField, Object> entry : in.entrySet())
        {
            DocumentField key = entry.getKey();
            Object oldValue = key.getValue();
            // Holds exactly one value per entry, so next() never runs out.
            newValue = shuffledLoop.next();
            entry.setValue(newValue);

            // Always reports with warning on, so a value that lands back in its own field is
            // logged as unchanged.
            MaskingEngine.reportIfUnchanged(MaskingEngine.findContainingDocument(key), key, oldValue, newValue, true, this.document.getMainLog());
        }
        // Listeners see the new values only after the whole group is shuffled and reported.
        notifyListeners(in);
    }

    private void notifyListeners(Map<DocumentField, Object> in)
    {
        for (BiConsumer<DocumentField, Object> listener : this.listeners)
        {
            in.forEach(listener);
        }
    }
}
