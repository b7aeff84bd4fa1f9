package stats.summary;

import java.util.List;

/**
 * The id comes from StatState and is also copied by copyTo.
 */
public class NumericSummary extends StatState
{
    public double minValue;
    public double maxValue;
    public double average;
    public long zeroCount;
    public long count;
    public List histogram;

    /** Helper method to copy contained data into another object */
    final void copyTo(NumericSummary copied)
    {
        copied.minValue = this.minValue;
        copied.maxValue = this.maxValue;
        copied.average = this.average;
        copied.zeroCount = this.zeroCount;
        copied.count = this.count;
        copied.id = this.id;
        copied.histogram = this.histogram;
    }
}
