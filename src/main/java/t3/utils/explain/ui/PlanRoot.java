/*
 * Adds nothing to RootNodeList; CanvasFigure.begin casts the presenter's root nodes to it.
 */
package t3.utils.explain.ui;

import t3.utils.explain.model.RootNodeList;

public class PlanRoot extends RootNodeList
{
}
