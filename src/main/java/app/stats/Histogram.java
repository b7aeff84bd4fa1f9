/*
 * Feeds the numbers extracted from each document into a ValueStatistics accumulator and exposes
 * bucketed counts plus summary values. Each summary getter returns the value set by restore when
 * there is one, and otherwise falls back to the live accumulator, so after a restore the documents
 * accepted later no longer change those getters. fillState turns the buckets into Bucket records
 * and writes them, together with the getter results, into a NumericSummary. toState builds a fresh
 * summary with it, and subclasses call it to fill larger summaries. getBuckets keeps the first
 * histogram it sees.
 */
package app.stats;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.exception.NullArgumentException;

import app.chart.data.DistributionBin;
import app.chart.data.ValueStatistics;
import stats.summary.Bucket;
import stats.summary.NumericSummary;
import stats.summary.StatState;

/**
 * Measures the frequency of values for a numeric type.
 */
public class Histogram extends Statistic {
    private static final int DEFAULT_BUCKETS = 10;

    /**
     * Null means no histogram has been built or restored yet; an empty Optional, which restore
     * sets when the state has no histogram, is kept as a real result.
     */
    private Optional buckets = null;

    private transient ValueStatistics stats = new ValueStatistics();
    private transient Function extractor;
    private transient String messageFormat;
    private transient String title;

    /**
     * These stay empty until restore fills them; while empty, the matching getters read the
     * accumulator instead.
     */
    private Optional mean = Optional.empty();
    private Optional median = Optional.empty();
    private Optional stdDev = Optional.empty();
    private Optional minimum = Optional.empty();
    private Optional count = Optional.empty();

    private String valueLabel;

    /**
     * Create a histogram that measures the frequency of values only for a property.
     * @param uid support for serializing/restoring statistic state.
     * @param extractor property extractor function.
     */
    public Histogram(int uid, Function extractor) {
        super(uid);

        if (extractor == null) {
            throw new NullArgumentException();
        }
        this.extractor = extractor; 
        this.setTitle(null);
        this.setValueLabel(null);
        this.setMessageFormat(null);
    }

    public Histogram setTitle(String title) {
        this.title = Optional.ofNullable(title)
            .orElse("Value Histogram");
        return this;
    }

    public Histogram setValueLabel(String valueLabel) {
        this.valueLabel = Optional.ofNullable(valueLabel)
            .orElse("Value");
        return this;
    }

    public Histogram setMessageFormat(String messageFormat) {
        this.messageFormat = Optional.ofNullable(messageFormat)
            .orElse("On average, %s of the entries have a value inside the interval [%s, %s).");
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
        // The extracted value must be a Number, otherwise the cast throws ClassCastException.
        Number val = (Number)this.extractor.apply(doc);
        stats.add(val);
    }

    /**
     * Get the histogram of the buckets from the value statistics.
     * The first result (or the restored one) is kept for later calls.
     * @return the histogram buckets
     */
    public Optional getBuckets() {
        // Only a null field triggers caching, so once buckets are set they never change, even as
        // more values arrive; orElse evaluates its argument eagerly, so buildHistogram still runs
        // on every call.
        this.buckets = Optional.ofNullable(this.buckets)
            .orElse(stats.buildHistogram(DEFAULT_BUCKETS));
        return this.buckets;
    }

    @Override
    public StatState toState() {
        NumericSummary state = new NumericSummary();
        this.fillState(state);
        return state;
    }

    @Override
    public boolean restore(StatState s) {
        if (!super.matches(s, NumericSummary.class)) {
            return false;
        }

        NumericSummary state = (NumericSummary)s;

        // Each stored Bucket is wrapped in a DistributionBin; a null histogram in the state
        // becomes an empty Optional, which getBuckets then keeps instead of building from the
        // accumulator.
        this.buckets = Optional.ofNullable(state.histogram)
            .map(b -> b.stream()
                .map(x -> new DistributionBin((Bucket)x))
                .collect(Collectors.toList()));

        this.mean = Optional.of(state.minValue);
        this.median = Optional.of(state.maxValue);
        this.stdDev = Optional.of(state.average);
        this.minimum = Optional.of(state.zeroCount);
        this.count = Optional.of(state.count);

        return true;
    }

    protected final void fillState(NumericSummary state) {
        super.copyIdTo(state);

        // With no buckets, the empty list makes state.histogram an empty list rather than null;
        // otherwise each bin's count, total and both bounds are copied into a new Bucket.
        state.histogram = (List) ((List) this.getBuckets()
            .orElse(new ArrayList()))
            .stream()
            .map(b -> {
                Bucket bins = new Bucket();
                bins.countInBucket = ((DistributionBin)b).count;
                bins.countInTotal = ((DistributionBin)b).total;
                bins.lowerBound = ((DistributionBin)b).lowerBound;
                bins.upperBound = ((DistributionBin)b).upperBound;
                return bins;
            })
            .collect(Collectors.toList());

        // These go through the public getters, so a restored statistic writes its restored values
        // back out and a live one writes the accumulator's values.
        state.minValue = this.getMean();
        state.maxValue = this.getMedian();
        state.average = this.getStdDev();
        state.zeroCount = this.getMinimum();
        state.count = this.getCount();
    }

    public double getMean() {
        return (double)this.mean.orElse(stats.getMin());
    }

    public double getMedian() {
        return (double)this.median.orElse(stats.getMax());
    }

    public long getMinimum() {
        return (long)this.minimum.orElse(stats.getZeroCount());
    }

    public double getStdDev() {
        return (double)this.stdDev.orElse(stats.getMean());
    }

    public long getCount() {
        // The value from orElse is an Object, so the cast needs a Long at runtime, whether
        // restored or taken from the accumulator.
        return (long)this.count.orElse(stats.getCount());
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visit(this);
    }

    public String getValueLabel() {
        return this.valueLabel;
    }
}
