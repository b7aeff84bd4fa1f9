/*
 * A StatState with one untyped map, typeCounts, created empty.
 */
package stats.summary;

import java.util.HashMap;
import java.util.Map;

public class TypeCountSummary extends StatState
{
    public Map typeCounts = new HashMap();
}
