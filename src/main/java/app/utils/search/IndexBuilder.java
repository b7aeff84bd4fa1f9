/*
 * Multi-weight search: each entry supplies keywords grouped by integer weight, and one token index
 * is built per weight. A search ranks the query in every index, merges the results per key and
 * returns keys best first. Weights feed the ordering through Hit's fieldIndex, so for an equal
 * number of exact matches the key whose hits come from larger weights ranks higher.
 */
package app.utils.search;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class IndexBuilder {
    private Map indexes = new HashMap();
    private final boolean caseSensitive;

    public IndexBuilder() {
        this(false);
    }

    public IndexBuilder(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void addAll(WeightedEntry... items) {
        // Because rebuild clears the existing indexes, this replaces rather than extends what was
        // indexed before.
        this.rebuild(Lists.newArrayList(items));
    }

    public void rebuild(Collection collection) {
        Map entriesByWeight = new HashMap();
        Iterator iterator = collection.iterator();

        while(iterator.hasNext()) {
            WeightedEntry item = (WeightedEntry)iterator.next();
            // A repeated key under one weight keeps only its last keyword collection.
            item.weights.forEach((weight, vals) -> {
                ((Map)entriesByWeight.compute(weight, (k, value) -> {
                    return value != null ? value : new LinkedHashMap();
                })).put(item.key, vals);
            });
        }

        this.indexes.clear();
        entriesByWeight.forEach((BiConsumer<Integer, Map>) (weight, index) -> {
            // Indexes built here never split on punctuation, so queries match whole normalized
            // tokens or substrings of them.
            TokenIndex tokenIndex = new TokenIndex(false, this.caseSensitive);
            tokenIndex.build(index.entrySet());
            this.indexes.put(weight, tokenIndex);
        });
    }

    public List search(Collection items) {
        List hits = new ArrayList();
        this.indexes.forEach((BiConsumer<Integer, TokenIndex>) (weight, index) -> {
            hits.addAll((Collection)((List<Hit>) index.rank(items)).stream().map((hit) -> {
                return new Hit(hit.count, hit.score, weight, hit.key);
            }).collect(Collectors.toList()));
        });
        LinkedHashMap hitsByKey = new LinkedHashMap();
        Iterator iterator = hits.iterator();

        while(iterator.hasNext()) {
            Hit hit = (Hit)iterator.next();
            // Combines a key's hits across weights by summing counts, scores and weights; e.g. an
            // exact hit at weight 2 plus a 0.5 partial at weight 5 becomes Hit(1, 0.5, 7).
            hitsByKey.compute(hit.key, (BiFunction<Object, Hit, Hit>) (key, existing) -> {
                if (existing != null) {
                    return new Hit(existing.count + hit.count, existing.score + hit.score, existing.fieldIndex + hit.fieldIndex, existing.key);
                } else {
                    return hit;
                }
            });
        }

        List sorted = Lists.newArrayList(hitsByKey.values());
        Collections.sort(sorted);
        return (List)((List<Hit>) sorted).stream().map((hit) -> {
            return hit.key;
        }).collect(Collectors.toList());
    }
}
