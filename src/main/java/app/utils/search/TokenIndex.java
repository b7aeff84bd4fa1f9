/*
 * In-memory token search: build stores each key's normalized keyword set, rank scores a query
 * against every stored set, and search sorts those hits into keys best first. Optional punctuation
 * splitting adds query pieces that must all appear in an entry. The public methods are
 * synchronized on the index, so a rebuild never interleaves with a query on the same instance.
 */
package app.utils.search;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Index of keys by the tokens of their keywords.
 *
 * @param <K> the type of the keys
 */
public class TokenIndex<K> implements Index {
    private final Map tokensByKey = new LinkedHashMap();
    private final String splitPattern;
    private final boolean caseSensitive;

    public TokenIndex(boolean splitPunctuation, boolean caseSensitive) {
        if (splitPunctuation) {
            // An empty pattern disables splitting; rank checks for emptiness to skip the
            // exact-token step.
            this.splitPattern = "[^a-zA-Z0-9]+";
        } else {
            this.splitPattern = "";
        }
        this.caseSensitive = caseSensitive;
    }

    public TokenIndex(boolean splitPunctuation) {
        this(splitPunctuation, false);
    }

    public TokenIndex() {
        this(false);
    }

    @Override
    public synchronized void build(Collection collection) {
        this.tokensByKey.clear();
        collection.forEach((Consumer<Map.Entry>) (entry) -> {
            Set tokens = normalize(((Collection) entry.getValue()).stream(), this.caseSensitive);
            // Keys whose keywords normalize to nothing are left out, so they are absent even from
            // empty-query results.
            if (!tokens.isEmpty()) {
                this.tokensByKey.put(entry.getKey(), tokens);
            }

        });
    }

    @Override
    public synchronized List search(Collection collection) {
        // Sorting uses Hit's ordering, which here depends only on count and score because every
        // fieldIndex is 0.
        return (List)((List<Hit>) this.rank(collection)).stream().sorted().map((n) -> n.key).collect(Collectors.toList());
    }

    public synchronized List rank(Collection collection) {
        Set exactTokens;
        if (!this.splitPattern.isEmpty()) {
            // E.g. the query foo-bar gives the pieces foo and bar, which join the original token
            // as search tokens.
            exactTokens = (Set)((Collection<String>) collection).stream().map((key) -> (this.caseSensitive ? key : key.toLowerCase()).split(this.splitPattern)).map(Arrays::asList).flatMap((x) -> x.stream()).collect(Collectors.toSet());
        } else {
            exactTokens = Collections.emptySet();
        }

        Set searchTokens;
        if (!exactTokens.isEmpty()) {
            searchTokens = normalize(Stream.concat(collection.stream(), exactTokens.stream()), this.caseSensitive);
        } else {
            searchTokens = normalize(collection.stream(), this.caseSensitive);
        }

        // Without search tokens every key is returned unscored; otherwise entries must contain every split token.
        return searchTokens.isEmpty() ? (List)this.tokensByKey.keySet().stream().map((key) -> new Hit(0, 0.0, key)).collect(Collectors.toList()) : (List)((Set<Map.Entry>) this.tokensByKey.entrySet()).stream().filter((entry) -> {
            // Joining with spaces means each piece, having no separators, must lie within a single
            // keyword token.
            if (!exactTokens.isEmpty()) {
                String text = String.join(" ", (Iterable)entry.getValue());
                if (!((Set<String>) exactTokens).stream().allMatch(text::contains)) {
                    return false;
                }
            }

            return true;
        }).map((entry) -> this.score(entry.getKey(), (Set)entry.getValue(), searchTokens)).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
    }

    /**
     * Counts the search tokens that equal some entry token, and for each of the rest adds the best
     * substring ratio; e.g. the query app against the token apple adds 3/5 = 0.6. Entries with
     * neither are dropped.
     */
    private Optional score(Object key, Set tokens, Set searchTokens) {
        int matches = 0;
        double partialScore = 0.0;

        for (String token : (Set<String>) searchTokens) {
            double bestPartial = 0.0;

            for (String entryToken : (Set<String>) tokens) {
                if (entryToken.contains(token)) {
                    if (entryToken.equals(token)) {
                        ++matches;
                        // An exact match cancels any partial credit found earlier for this token,
                        // so it counts once.
                        bestPartial = 0.0;
                        break;
                    }

                    bestPartial = Math.max(bestPartial, (double) token.length() / entryToken.length());
                }
            }

            partialScore += bestPartial;
        }

        return matches <= 0 && !(partialScore > 0.0) ? Optional.empty() : Optional.of(new Hit(matches, partialScore, key));
    }

    /**
     * Lowercases unless case-sensitive, trims, drops empty strings and removes duplicates.
     */
    private static Set normalize(Stream stream, boolean caseSensitive) {
        return (Set)((Stream<String>) stream).map((key) -> caseSensitive ? key : key.toLowerCase()).map(String::trim).filter((key) -> !key.isEmpty()).collect(Collectors.toSet());
    }
}
