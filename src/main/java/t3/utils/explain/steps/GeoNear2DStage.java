package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.GeoNear2DInfo;

/**
 *  GeoNear
 */
public class GeoNear2DStage extends ExplainStage {

    public GeoNear2DStage(final GeoNear2DInfo geoNear2d) {
        super(geoNear2d);
    }

    /**
     * Reports examined count, which can exceed the rows this step returns.
     */
    @Override
    public long getRowCount() {
        return getGeoNearInfo().getExaminedCount();
    }

    public GeoNear2DInfo getGeoNearInfo() {
        return (GeoNear2DInfo) super.getStageInfo();
    }

    @Override
    public String getTitle() {
        // The newline splits the title across two lines.
        return "Near 2D\ncoordinates";
    }

    @Override
    protected String getDocPath() {
        return "t3/explain/info/steps/GeoNear2DStageStep.md";
    }

    @Override
    public NodeHandle getStageInfo() {
        return getGeoNearInfo();
    }
}
