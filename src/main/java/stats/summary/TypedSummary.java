/*
 * Adds a StatState list, a type string and a probability to StatsBase. copyTo passes these and the
 * base fields to another TypedSummary, sharing the list.
 */
package stats.summary;

import java.util.ArrayList;
import java.util.List;

public class TypedSummary extends StatsBase
{
    public List<StatState> summaries = new ArrayList<>();
    public String type;
    public double typeProbability;

    /** Helper method to copy contained data into another object */
    protected void copyTo(TypedSummary copied)
    {
        super.copyInto(copied);
        copied.summaries = this.summaries;
        copied.type = this.type;
        copied.typeProbability = this.typeProbability;
    }
}
