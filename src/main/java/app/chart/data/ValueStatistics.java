/*
 * Keeps running numeric summaries (min, max, mean and zero count) over every numeric input, and
 * feeds number and string keys into a ReservoirSampler created with capacity 5000. Histograms and
 * top-value lists are computed from the sampler's contents rather than from every input.
 * buildHistogram first tries integer ranges, which need every sampled raw value to be an Integer
 * or Long, and falls back to an empirical distribution. topValues caches its sorted counts until
 * the next add that produces a key.
 */
package app.chart.data;

import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.Range;
import org.apache.commons.math3.random.EmpiricalDistribution;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import app.utils.NumberUtils;

public class ValueStatistics {
  public static final int MAX_SAMPLES = 5000;
  private ReservoirSampler<ValueKey> samples = new ReservoirSampler<>(5000);
  /**
   * Null means stale. topValues rebuilds it lazily, and invalidateCache clears it.
   */
  private Multiset<ValueKey> cachedCounts = null;
  /**
   * min and max start at opposite extremes so the first numeric value replaces both. Without
   * numeric input they stay at those extremes, which matters because bucketsByRange casts them to
   * long.
   */
  private double min = Double.MAX_VALUE;
  private double max = -Double.MAX_VALUE;
  private double mean = 0.0D;
  private long zeroCount = 0L;
  private long count = 0L;

  /**
   * The numeric branch and the key branch run independently: a non-numeric String updates only the
   * sample, and input that is neither numeric nor a String changes nothing.
   */
  public void add(Object o) {
    Number number = NumberUtils.toOptionalNumber(o).orElse((Number) null);
    if (number != null) {
      double doubleValue = number.doubleValue();
      ++this.count;
      if (doubleValue > this.max) {
        this.max = doubleValue;
      }

      if (doubleValue < this.min) {
        this.min = doubleValue;
      }

      if (doubleValue == 0.0D) {
        ++this.zeroCount;
      }

      if (this.count > 0L) {
        // Incremental mean: with a mean of 2 over two values, adding 5 gives (2*2+5)/3 = 3.
        this.mean = (this.mean * (double) (this.count - 1L) + doubleValue) / (double) this.count;
      } else {
        this.mean = doubleValue;
      }

    }

    Optional<ValueKey> optional = ValueKey.fromValue(o);
    if (!optional.isPresent()) {
      return;
    }
    this.samples.add(optional.get());
    this.invalidateCache();
  }

  public double getMin() {
    return this.min;
  }

  public double getMax() {
    return this.max;
  }

  public long getZeroCount() {
    return this.zeroCount;
  }

  public double getMean() {
    return this.mean;
  }

  public long getCount() {
    return (long) this.samples.size();
  }

  private void invalidateCache() {
    this.cachedCounts = null;
  }

  public Optional buildHistogram(int buckets) {
    // Gives an empty result unless the first sampled key holds a Number. orElse evaluates its
    // argument eagerly, so bucketsByEmpiricalDistribution runs even when integer ranges succeed.
    return this.samples.stream().findFirst().map((sample) -> {
      return sample.value instanceof Number;
    }).orElse(false) && !this.samples.isEmpty() ? Optional.of(Collections.unmodifiableList((List<DistributionBin>) this.bucketsByRange(buckets).orElse(this.bucketsByEmpiricalDistribution(buckets)))) : Optional.empty();
  }

  /**
   * Gives up when any sampled raw value is not an Integer or Long. The bounds are widened to the
   * running min and max so the ranges also cover values seen outside the sample.
   */
  Optional<List<DistributionBin>> bucketsByRange(int buckets) {
    if (this.samples.stream().anyMatch((sample) -> {
      return !(sample.rawValue instanceof Integer) && !(sample.rawValue instanceof Long);
    })) {
      return Optional.empty();
    } else {
      long[] values = this.samples.stream().filter((sample) -> {
        return sample.rawValue instanceof Number;
      }).mapToLong((sample) -> {
        return ((Number) sample.rawValue).longValue();
      }).sorted().toArray();
      if (values.length == 0) {
        return Optional.empty();
      } else {
        long max = Math.max((long) this.max, values[values.length - 1]);
        List<Range<Long>> ranges = splitRange(Math.min((long) this.min, values[0]), max, buckets);
        TreeMap<Double, DistributionBin> map = new TreeMap();
        ranges.forEach((range) -> {
          DistributionBin bin = new DistributionBin();
          bin.lowerBound = range.getMinimum().longValue();
          // Each bin's upper bound is exclusive, one past the range maximum. Bins are keyed by
          // their lower bound as a double so floorEntry can find them.
          bin.upperBound = range.getMaximum().longValue() + 1L;
          bin.total = (long) values.length;
          map.put(bin.lowerBound, bin);
        });
        long[] sortedValues = values;
        int length = sortedValues.length;

        for (int index = 0; index < length; ++index) {
          // floorEntry picks the bin with the greatest lower bound at or below the value.
          // splitRange's first range starts at or below the minimum, so every value finds a bin.
          ++((DistributionBin) ((Map.Entry) map.floorEntry(Long.valueOf(sortedValues[index]).doubleValue())).getValue()).count;
        }

        return Optional.of(new ArrayList(map.values()));
      }
    }
  }

  // Splits [min, max] into at most maxBuckets equally wide ranges, centred on the interval.
  static List<Range<Long>> splitRange(long min, long max, int maxBuckets) {
    // Expects max >= min and maxBuckets >= 1. For example, min 1, max 10 and 4 buckets give span
    // 10 and width 3, which is rounded up from 2.5.
    long span = max - min + 1L;
    int bucketCount;
    if (span < (long) maxBuckets) {
      bucketCount = (int) span;
    } else {
      bucketCount = maxBuckets;
    }

    // Integer division, so width is rounded up below whenever span does not divide evenly.
    long width = span / (long) bucketCount;
    if (span % (long) bucketCount > 0L) {
      ++width;
    }

    // Half of the overshoot is moved below min. In the example, 4*3-10 = 2, so start is 0 and the
    // ranges are [0,2], [3,5], [6,8] and [9,11].
    long start = min - (width * (long) bucketCount - span) / 2L;
    List<Range<Long>> list = new ArrayList();

    for (int index = 0; index < bucketCount; ++index) {
      list.add(Range.between(start + width * (long) index, start + width * (long) (index + 1) - 1L));
    }

    return list;
  }

  /**
   * Loads the numeric raw values into an EmpiricalDistribution with the requested bin count. In
   * the normal case each bin's lower bound is the previous bin's upper bound, starting from the
   * support lower bound.
   */
  public List bucketsByEmpiricalDistribution(int buckets) {
    EmpiricalDistribution distribution = new EmpiricalDistribution(buckets);
    double[] data = this.samples.stream().filter((sample) -> {
      return sample.rawValue instanceof Number;
    }).mapToDouble((sample) -> {
      return ((Number) sample.rawValue).doubleValue();
    }).toArray();
    distribution.load(data);
    double supportLowerBound = distribution.getSupportLowerBound();
    double[] upperBounds = distribution.getUpperBounds();
    List binStats = distribution.getBinStats();
    List<DistributionBin> list = new ArrayList();
    if (Arrays.stream(upperBounds).allMatch((bound) -> {
      return bound == upperBounds[0];
    })) {
      // All samples share one value: lay out bins around it and put every hit in the middle one.
      double lower = upperBounds[0] - 1.0D;
      // For example, a value of 5 with 5 bins gives lower 4, step (6-4)/4 = 0.5 and middle 2. The
      // bins are [3.5,4], [4,4.5], [4.5,5], [5,5.5] and [5.5,6], and the third one holds the count
      // from the first bin's statistics.
      double step = (upperBounds[0] + 1.0D - lower) / (double) (distribution.getBinCount() - 1);
      int middle = distribution.getBinCount() / 2;

      for (int index = 0; index < distribution.getBinCount(); ++index) {
        DistributionBin bin = new DistributionBin();
        bin.lowerBound = lower - step;
        bin.upperBound = lower;
        bin.total = (long) data.length;
        if (index == middle) {
          bin.count = ((SummaryStatistics) binStats.get(0)).getN();
        }

        lower += step;
        list.add(bin);
      }
    } else {
      for (int index = 0; index < distribution.getBinCount(); ++index) {
        DistributionBin bin = new DistributionBin();
        bin.lowerBound = supportLowerBound;
        bin.upperBound = upperBounds[index];
        bin.total = (long) data.length;
        bin.count = ((SummaryStatistics) binStats.get(index)).getN();
        supportLowerBound = upperBounds[index];
        list.add(bin);
      }
    }
    return list;
  }

  /**
   * Takes maxEntries+1 entries from the highest-count-first copy of the sample. It then re-sorts
   * them by count descending, breaks ties by display string descending (so "b" comes before "a"),
   * and keeps maxEntries. Counts are returned as Double.
   */
  public List topValues(int maxEntries) {
    if (this.cachedCounts == null) {
      this.cachedCounts = Multisets.copyHighestCountFirst(this.samples.toMultiset());
    }

    return (List) this.cachedCounts.entrySet().stream().limit((long) (maxEntries + 1)).map((entry) -> {
      return new AbstractMap.SimpleImmutableEntry<>(entry.getElement().getDisplayString(), Double.valueOf((double) entry.getCount()));
    }).sorted((q1, q2) -> {
      int n = Double.compare(q2.getValue(), q1.getValue());
      if (n != 0) {
        return n;
      } else {
        return q2.getKey().compareTo(q1.getKey());
      }
    }).limit((long) maxEntries).collect(Collectors.toList());
  }
}
