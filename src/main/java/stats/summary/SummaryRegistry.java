/*
 * A StatState carrying four untyped HashMaps and an untyped ArrayList, each created empty with the
 * object.
 */
package stats.summary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryRegistry extends StatState
{
    public Map summaryByName = new HashMap();
    public Map histogramByName = new HashMap();
    public Map summaryByType = new HashMap();
    public Map countsByType = new HashMap();
    public List entries = new ArrayList();
}
