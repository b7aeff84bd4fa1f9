/*
 * A presenter-owned step that renders a RootNodeList; show calls it once for each new result.
 */
package t3.utils.explain.model;

public abstract class ViewRenderer extends ViewOwner {
	public abstract void render(RootNodeList nodes);
}
