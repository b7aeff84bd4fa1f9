/*
 * Keeps a fixed-size uniform sample of a stream of values by reservoir sampling, with a fixed seed
 * so the same input always gives the same sample. The sample slots share one holder per distinct
 * value, and counts maps each value to its holder, whose count is how many slots hold it;
 * toMultiset reads those counts.
 */
package app.chart.data;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ReservoirSampler<E> {
    private final List samples = new ArrayList<>();
    private final Map counts = new HashMap<>();
    private final int capacity;
    private long seen = 0;
    private final Random random = new Random(0);

    public ReservoirSampler(int capacity) {
        if (capacity < 1)
            throw new IllegalArgumentException();
        this.capacity = capacity;
    }

    public boolean add(E e) {
        ++seen;
        ValueHolder wrapper = (ValueHolder)counts.computeIfAbsent(e, ValueHolder::new);
        ValueHolder deleted = null;
        if (samples.size() >= capacity) {
            // The n-th value is kept with probability capacity/n, so with capacity 10 the 40th is
            // kept with probability 10/40 = 0.25. A rejected value that was new is removed from
            // counts again.
            if (random.nextDouble() > (double)capacity / seen) {
                if (wrapper.count == 0)
                    counts.remove(e);
                return false;
            }
            deleted = (ValueHolder)samples.set(random.nextInt(samples.size()), wrapper);
        } else {
            samples.add(wrapper);
        }
        // Incrementing before decrementing the replaced holder keeps the count right when a value
        // overwrites its own slot.
        ++wrapper.count;
        if (deleted != null && --deleted.count == 0)
            counts.remove(deleted.value);
        return true;
    }
    public int size() { return this.samples.size(); }
    public boolean isEmpty() { return this.samples.isEmpty(); }

    public Stream<E> stream() {
        return this.samples.stream().map(v -> (E) ((ValueHolder)v).value);
    }
    public Multiset<E> toMultiset() {
        Multiset ret = HashMultiset.create();
        for (ValueHolder holder : (Collection<ValueHolder>)counts.values())
            ret.add(holder.value, holder.count);
        return Multisets.unmodifiableMultiset(ret);
    }

    private Collection values() {
        return (Collection)this.stream().collect(Collectors.toList());
    }
}
