/*
 * Groups four TypedSummary slots alongside the inherited typed summary data.
 */
package stats.summary;

public class InstanceSummary extends TypedSummary
{
    /** Contained sub-instance summaries */
    public TypedSummary longInstance, decimalInstance, intInstance, doubleInstance;
}
