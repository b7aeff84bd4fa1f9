/*
 * Extends TypedSummary with one element-type NamedSummary and two lists: per-index NamedSummaries
 * and StatState entries.
 */
package stats.summary;

import java.util.ArrayList;
import java.util.List;

public class ArraySummary extends TypedSummary
{
    public NamedSummary elementTypeSummary;
    public List<NamedSummary> elementsAtIndex = new ArrayList<>();
    public List<StatState> arraySummaries = new ArrayList<>();
}
