/*
 * RefreshTarget that forwards each callback to a VisualQueryBuilder. Commit fires the builder's
 * all-changed notification and then runs its run action, projection and size callbacks delegate
 * directly, and the field path arrays are read straight from the builder's fields. Projection mode
 * is kept as the builder's memberKind rather than in this object.
 */
package t3.eldanex.mongodb.filter;

import java.util.Collections;
import java.util.Map;

class BodyContext implements RefreshTarget
{
    final VisualQueryBuilder queryBuilder;

    BodyContext(VisualQueryBuilder builder)
    {
        this.queryBuilder = builder;
    }

    @Override
    public void commit()
    {
        queryBuilder.fireAllChanged();
        queryBuilder.runAction.run();
    }

    @Override
    public void onClose()
    {
    }

    @Override
    public void projectionChanged()
    {
        queryBuilder.fireProjectionChanged();
    }

    @Override
    public void updateSize()
    {
        queryBuilder.updateContentSize();
    }

    @Override
    public void setProjection(boolean projection)
    {
        // Turning projection off sets memberKind to null; any kind held before projection was
        // switched on is not restored.
        queryBuilder.memberKind = projection ? AddCustomFieldMenuListener.PROJECTION_MEMBER : null;
    }

    @Override
    public boolean isProjection()
    {
        return queryBuilder.memberKind == AddCustomFieldMenuListener.PROJECTION_MEMBER;
    }

    @Override
    public String[] getFieldPaths()
    {
        return queryBuilder.fieldPaths;
    }

    @Override
    public String[] getArrayFieldPaths()
    {
        return queryBuilder.arrayFieldPaths;
    }

    @Override
    public Map getOptions()
    {
        // No options are supplied, and the empty map is immutable, so callers cannot add entries
        // to it.
        return Collections.emptyMap();
    }
}
