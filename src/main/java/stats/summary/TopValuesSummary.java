/*
 * A StatState with an initially empty topValues list and a count.
 */
package stats.summary;

import java.util.ArrayList;
import java.util.List;

public class TopValuesSummary extends StatState
{
    public List topValues = new ArrayList();
    public long count; 
}
