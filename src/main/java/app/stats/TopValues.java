/*
 * Tracks the most frequent values of a property among the documents that pass a filter, using a
 * ValueStatistics accumulator. getTopValues fills a cache from the accumulator on first use,
 * limited to DEFAULT_LIMIT entries, and hands out a read-only view. restore replaces that cache
 * and pins the count. After that, documents accepted later still reach the accumulator but change
 * neither the non-empty cached list nor the reported count. toState writes the cached list and the
 * count into a TopValuesSummary tagged with this statistic's id.
 */
package app.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

import app.chart.data.ValueStatistics;
import stats.summary.StatState;
import stats.summary.TopValuesSummary;

/**
 * Captures the top N most common values of a field/property.
 */
public class TopValues extends Statistic {
    public static final int DEFAULT_LIMIT = 10;

    private ValueStatistics stats = new ValueStatistics();
    private Function extractor;
    /**
     * Decides which documents reach the accumulator; the two-argument constructor passes one that
     * accepts everything.
     */
    private Predicate filter;
    private String title;
    private String messageFormat;
    private Optional countOverride = Optional.empty();
    private final List cachedValues = new ArrayList<>();

    /**
     * Create a top value statistic for a value type.
     * @param uid support for serializing/restoring statistic state.
     * @param extractor property extractor function.
     */
    public TopValues(int uid, Function extractor) {
        this(uid, extractor, v -> true);
    }

    /**
     * Create a top value statistic for a subset of values.
     * @param uid support for serializing/restoring statistic state.
     * @param extractor property extractor function.
     * @param filter statistic update filter.
     */
    public TopValues(int uid, Function extractor, Predicate filter) {
        super(uid);
        // Validate.notNull throws NullPointerException for a null argument, so both the extractor
        // and the filter are required.
        Validate.notNull(extractor);
        Validate.notNull(filter);
        this.extractor = extractor;
        this.filter = filter;
        this.setTitle(null);
        this.setMessageFormat(null);
    }

    public TopValues setTitle(String title) {
        this.title = Optional.ofNullable(title)
            .orElse("Top Values");
        return this;
    }

    public TopValues setMessageFormat(String messageFormat) {
        this.messageFormat = Optional.ofNullable(messageFormat)
            .orElse("The value `%s` occurs with %s probability.");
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
        // Rejected documents never reach the extractor, so it only has to handle documents that
        // pass the filter.
        if (this.filter.test(doc)) {
            this.stats.add(this.extractor.apply(doc));
        }
    }

    public List getTopValues() {
        // An empty cache is the signal to compute: if the accumulator has no values yet, the cache
        // stays empty and the next call tries again, but once filled it is never refreshed.
        if (this.cachedValues.isEmpty()) {
            this.cachedValues.addAll(this.stats.topValues(DEFAULT_LIMIT));
        }
        return Collections.unmodifiableList(this.cachedValues);
    }

    public long getCount() {
        // A restored count takes precedence over the live one; orElse evaluates the accumulator's
        // count even when the override is present.
        return (Long) this.countOverride.orElse(this.stats.getCount());
    }

    @Override
    public StatState toState() {
        TopValuesSummary state = new TopValuesSummary();
        super.copyIdTo(state);

        // Goes through getTopValues, so calling toState fills the cache as a side effect and
        // freezes the list from then on.
        state.topValues.addAll(this.getTopValues());
        state.count = this.getCount(); 

        return state;
    }

    @Override
    public boolean restore(StatState s) {
        if (!super.matches(s, TopValuesSummary.class)) {
            return false;
        }

        TopValuesSummary state = (TopValuesSummary)s;
        // Clearing first makes the restored list replace the cached one instead of being appended
        // to it.
        this.cachedValues.clear();
        this.cachedValues.addAll(state.topValues);
        this.countOverride = Optional.of(state.count);

        return true;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }
}
