/*
 * Three long counters, true, false and total, on top of StatState.
 */
package stats.summary;

public class BooleanSummary extends StatState
{
    public long falseCount;
    public long trueCount;
    public long count;
}
