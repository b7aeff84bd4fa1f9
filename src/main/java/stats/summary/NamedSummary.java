/*
 * Extends StatsBase with a name, an instances map, two probabilities and an internal type string.
 * copyFrom pulls the four base fields in from another StatsBase.
 */
package stats.summary;

import java.util.HashMap;
import java.util.Map;

public class NamedSummary extends StatsBase
{
    public String name;
    public Map instances = new HashMap();
    public double inDocumentProbability;
    public double parentMemberProbability;
    public String internalType;

    final void copyFrom(StatsBase base)
    {
        this.count = base.count;
        this.globalProbability = base.globalProbability;
        this.containingDocumentCount = base.containingDocumentCount;    
        this.comments = base.comments;
    }
}
