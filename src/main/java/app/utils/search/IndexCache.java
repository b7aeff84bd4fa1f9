package app.utils.search;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import app.utils.CollectionProvider;

/**
 * Keeps the search indexes built for the last few sets of sources (most recently used first).
 *
 * @param <K> the sources; each gives the search keywords of one item
 * @param <I> the index type the factory makes
 */
public class IndexCache<K extends CollectionProvider, I extends Index> {
    private final LinkedList entries = new LinkedList();
    private final Supplier factory;
    private final int maxSize;

    public IndexCache(int maxSize, Supplier factory) {
        this.maxSize = maxSize;
        // A size below 1 is refused; the factory is only checked once the size is valid.
        if (maxSize < 1) {
            throw new IllegalArgumentException("max size must be greater than 0");
        } else {
            this.factory = Objects.requireNonNull(factory);
        }
    }

    public I get(K[] sources) {
        CacheKey key = new CacheKey(sources);
        ListIterator iterator = this.entries.listIterator();

        while(iterator.hasNext()) {
            Pair entry = (Pair)iterator.next();
            // Keys compare as sets, so the same sources in any order or with repeats hit the same
            // entry.
            if (((CacheKey)entry.getFirst()).equals(key)) {
                iterator.remove();
                // A hit moves to the front, making the list most-recently-used first.
                this.entries.addFirst(entry);
                return (I)entry.getSecond();
            }
        }

        I index = (I)this.factory.get();
        // Builds the new index from each source's search keywords; a source listed twice is
        // indexed once.
        index.build((Arrays.stream(sources).map(CollectionProvider.class::cast).collect(Collectors.toMap(Function.identity(), CollectionProvider::getItems, (a, b) -> a))).entrySet());
        this.entries.addFirst(new Pair(key, index));

        // Evicts the least recently used entries from the tail until the size limit holds.
        while(this.entries.size() > this.maxSize) {
            this.entries.removeLast();
        }

        return index;
    }
}
