/*
 * A NumericSummary with one extra long counter, numWhiteSpace.
 */
package stats.summary;

public class WhiteSpaceSummary extends NumericSummary
{
    public long numWhiteSpace;
}
