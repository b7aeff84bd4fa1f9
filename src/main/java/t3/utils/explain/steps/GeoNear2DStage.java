/*
 * Describes a two-dimensional near-coordinate search step. Its row count is the number of keys
 * examined rather than documents returned.
 */
package t3.utils.explain.steps;

import t3.utils.explain.ExplainStage;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.stage.GeoNear2DNode;

/**
 *  GeoNear
 */
public class GeoNear2DStage extends ExplainStage {

    public GeoNear2DStage(final GeoNear2DNode geoNear2d) {
        super(geoNear2d);
    }

    @Override
    public long getRowCount() {
        // Keys examined, not returned results, drive the row count.
        return getGeoNearInfo().getKeysExamined();
    }

    public GeoNear2DNode getGeoNearInfo() {
        return (GeoNear2DNode) super.getStage();
    }

    @Override
    public String getTitle() {
        // The embedded newline splits the title over two display lines.
        return "Near 2D\ncoordinates";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/GeoNear2DStageStep.md";
    }

    @Override
    public NodeHandle getStage() {
        return getGeoNearInfo();
    }
}
