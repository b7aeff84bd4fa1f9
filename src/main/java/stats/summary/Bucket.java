package stats.summary;

/**
 * Represents a single bucket to be used in a bucketed histogram of doubles.
 * Buckets are specified with a LOWER BOUND value, an UPPER BOUND value, and
 * a count of the values that fall into that range.
 */
public class Bucket
{
    public long countInBucket;
    public long countInTotal;
    public double lowerBound;
    public double upperBound;
}
