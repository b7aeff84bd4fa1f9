/*
 * Plan node that keeps the explain namespace and shows a GeoNear2DStage, behind a filter step when
 * the raw document carries a filter.
 */
package t3.utils.explain.stage;

import com.google.common.collect.Lists;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.ExplainContext;
import t3.utils.explain.steps.GeoNear2DStage;

public class GeoNear2DNode extends FilteredPlanStage {
    private final String displayName;

    public GeoNear2DNode(ExplainContext explainContext, Document nodeDocument) {
        super(explainContext, nodeDocument);
        displayName = explainContext.getNamespace();
    }

    /**
     * Returns the context's namespace, the same value other nodes expose as getDisplayName.
     */
    public String getCollection() {
        return displayName;
    }

    @Override
    protected List createChildStages() {
        // Must be a mutable list, because createViews inserts the filter step into it.
        return Lists.newArrayList(new GeoNear2DStage(this));
    }
}
