/*
 * Counts how many documents yield each byte subtype, using a caller-supplied extractor to pull the
 * subtype out of each document passed to accept. The counts live in a concurrent map. toState
 * copies that map into a TypeCountSummary tagged with this statistic's id. restore copies the
 * summary's counts back once the base class confirms the state's type and id match. getCounts
 * exposes the same counts keyed by int instead of Byte.
 */
package app.stats;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import stats.summary.StatState;
import stats.summary.TypeCountSummary;

/**
 * Captures the frequency of each binary subtype.
 */
public class BinaryStatistic extends Statistic {

    //type -> number of occurrences,
    private final ConcurrentHashMap<Byte, Long> countsByType;
    /**
     * Raw function whose result must be a Byte, or accept fails with a ClassCastException.
     */
    Function extractor;
    private String title;
    private String messageFormat;

    /**
     * Create a binary type statistic.
     * @param uid support for serializing/restoring statistic state.
     * @param extractor property extractor function.
     */
    public BinaryStatistic(int uid, Function extractor) {
        super(uid);

        this.countsByType = new ConcurrentHashMap<>();
        if (extractor == null) {
            throw new NullArgumentException();
        }
        this.extractor = extractor;
        // Passing null installs the default title and message format, so neither getter returns
        // null after construction.
        this.setTitle(null);
        this.setMessageFormat(null);
    }

    public BinaryStatistic setTitle(String title) {
        this.title = Optional.ofNullable(title)
            .orElse("Binary Subtypes");
        return this;
    }

    public BinaryStatistic setMessageFormat(String messageFormat) {
        this.messageFormat = Optional.ofNullable(messageFormat)
            .orElse("The binary subtype `%s` occurs with %s probability.");
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessageFormat() {
        return this.messageFormat;
    }

    @Override
    public void accept(Object doc) {
        // compute runs atomically per key, so concurrent calls do not lose increments; a null
        // count means the subtype is new, giving 0 + 1 = 1, and a second sighting gives 2. A null
        // extracted key makes ConcurrentHashMap throw NullPointerException.
        this.countsByType.compute((Byte) this.extractor.apply(doc),
            (type, count) -> Optional.ofNullable(count)
                    .orElse((long)0) + 1);
    }

    @Override
    public StatState toState() {
        TypeCountSummary state = new TypeCountSummary();
        super.copyIdTo(state);
        state.typeCounts.putAll(this.countsByType);
        return state;
    }

    public Map<Integer, Long> getCounts() {
        // The cast widens each byte with its sign, so the subtype 0x80 appears as key -128 and
        // 0x05 as 5.
        return this.countsByType.entrySet().stream().collect( 
            Collectors.toMap(
                x -> (int)((byte)x.getKey()),
                Map.Entry::getValue));
    } 

    @Override
    public boolean restore(StatState s) {
        if (!super.matches(s, TypeCountSummary.class)) {
            return false;
        }
        
        TypeCountSummary state = (TypeCountSummary)s;
        // putAll merges into the current counts instead of replacing them: a restored count
        // overwrites the live one for the same subtype, and subtypes absent from the state keep
        // their counts.
        this.countsByType.putAll(state.typeCounts);
        return true;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }
}
