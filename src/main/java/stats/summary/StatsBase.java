/*
 * Holds count, probability, document-count and comment fields that summaries share. copyInto
 * writes all four into another StatsBase.
 */
package stats.summary;

public class StatsBase
{
    public long count;
    public double globalProbability;
    public long containingDocumentCount;
    public String comments;

    final void copyInto(StatsBase base) {
       base.count = this.count;
       base.globalProbability = this.globalProbability;
       base.containingDocumentCount = this.containingDocumentCount;
       base.comments = this.comments;
    }
}
