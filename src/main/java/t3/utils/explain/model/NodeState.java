package t3.utils.explain.model;

/**
 * A certain view state associated with a particular {@link NodeVisitor}.
 */
public abstract class NodeState {
	
/**
 * The origin this layout is operating on.
 */
private final NodeVisitor origin;

/**
 * Offset of the layout within the origin in X coordinates.
 */
private final int originX;

/**
 * Offset of the layout within the origin in Y coordinates.
 */
private final int originY;

/**
 * Maximal number of horizontal cells available for a particular node.
 */
private final int width;

/**
 * Maximal number of vertical lines available for a particular node.
 */
private final int height;

/**
 * Initializes the display node.
 *
 * @param origin origin this layout is rooted at.
 * @param originX horizontal offset within the origin.
 * @param originY vertical offset within the origin.
 * @param width maximal number of horizontal cells available for a particular node.
 * @param height maximal number of vertical lines available for a particular node.
 */
protected NodeState(NodeVisitor origin, int originX, int originY, int width, int height) {
	this.origin = origin;
	this.originX = originX;
	this.originY = originY;
	this.width = width;
	this.height = height;
}

protected NodeVisitor getOrigin() {
	return origin;
}

protected int getOriginX() {
	return originX;
}

protected int getOriginY() {
	return originY;
}

public int getWidth() {
	return width;
}

public int getHeight() {
	return height;
}

/**
 * Converts a local x coordinate to an absolute one for the original text view.
 * @param x x coordinate relative to the current node.
 * @return absolute x coordinate.
 * @throws ViewportException if the coordinate is outside the current node.
 */
protected int absoluteX(int x) {
	// Valid local x runs from 0 to width - 1; zero width rejects every x.
	if (x < 0 || x >= width) {
		throw new ViewportException("x coordinate outside the viewport");
	}
	// With originX 10 and width 5, local 0..4 maps to absolute 10..14.
	return originX + x;
}

/**
 * Converts a local y coordinate to an absolute one for the original text view.
 * @param y y coordinate relative to the current node.
 * @return absolute y coordinate.
 * @throws ViewportException if the coordinate is outside the current node.
 */
protected int absoluteY(int y) {
	// Same rule as absoluteX, applied to rows against height.
	if (y < 0 || y >= height) {
		throw new ViewportException("y coordinate outside the viewport");
	}
	return originY + y;
}

/**
 * Converts an absolute x coordinate to a local one for the current node.
 * @param x x coordinate relative to the original node.
 * @return local x coordinate.
 * @throws ViewportException if the coordinate is outside the current node.
 */
protected int localX(int x) {
	// The accepted absolute range is originX inclusive to originX + width exclusive, the inverse
	// of absoluteX.
	if (x < originX || x >= originX + width) {
		throw new ViewportException("x coordinate outside the viewport");
	}
	// With originX 10, absolute 12 becomes local 2.
	return x - originX;
}

/**
 * Converts an absolute y coordinate to a local one for the current node.
 * @param y y coordinate relative to the original node.
 * @return local y coordinate.
 * @throws ViewportException if the coordinate is outside the current node.
 */
protected int localY(int y) {
	// Same rule as localX, applied to rows against originY and height.
	if (y < originY || y >= originY + height) {
		throw new ViewportException("y coordinate outside the viewport");
	}
	return y - originY;
}

/**
 * Initializes a new sub-view for one of the child nodes.
 * @param node the child node to initialize a view for.
 * @return view for the specified child node.
 */
public abstract NodeState subView(DiagramNode node);

}
