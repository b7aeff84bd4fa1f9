/*
 * Summary state holding a raw category map that starts empty, not null.
 */
package stats.summary;

import java.util.HashMap;
import java.util.Map;

public class CategoryCountsState extends TypedSummary {

    public Map categories;
    public CategoryCountsState() {
        categories = new HashMap<>();
    }
}
