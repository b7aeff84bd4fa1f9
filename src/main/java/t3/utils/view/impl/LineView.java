package t3.utils.view.impl;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.NodeVisitor;

/**
 * Representation of a line view context.
 */
public class LineView extends NodeState {

/**
 * The origin must be a TextCanvas; getViewContext casts it back.
 */
public LineView(TextCanvas origin, int originX, int originY, int width, int height) {
	super(origin, originX, originY, width, height);
}

protected TextCanvas getViewContext() {
	return (TextCanvas)super.getOrigin();
}

/**
 * Causes a character at the specified coordinates to be put into the current diagram node if possible.
 * @param col column in which the character is to be set.
 * @param row row in which the character is to be set.
 * @param c character to be set at the selected coordinates.
 * @return true if character has actually been inserted.
 * @throws t3.utils.explain.model.ViewportException in case of invalid coordinate values passed as parameters.
 */
public boolean putChar(int col, int row, Character c) {
	// Both coordinates are checked against this view before the window sees them, so writes never
	// leave the node's region.
	return getViewContext().putChar(absoluteX(col), absoluteY(row), c);
}

/**
 * Sets the selected text into the buffer starting from the specified coordinates.
 * Characters are put from the end of the text backwards, so a text which ends
 * outside the view region fails before anything is written.
 *
 * @param col column where a text string is to begin.
 * @param row row where a text string is to be placed.
 * @param text text value to be set.
 * @throws t3.utils.explain.model.ViewportException if a character falls outside the view region.
 */
public void putText(int col, int row, String text) {
	// Writing from the last character first means a text overflowing to the right throws before
	// any character is placed; dy stays 0, so text stays on one row.
	for (int i = text.length() - 1, dy = 0; i >= 0; i--) {
		putChar(col + i, row + dy, text.charAt(i));
	}
}

/**
 * Creates a sub-view for one of the children of the current view.
 *
 * @param node the child node to find a view for.
 * @return newly constructed view for the child node.
 */
public LineView subLine(DiagramNode node) {
	// Child offsets are relative to this view, so they are added to this view's origin; the
	// child's size becomes the sub-view bounds.
	return new LineView(getViewContext(), getOriginX() + node.getX(), getOriginY() + node.getY(),
			node.getWidth(), node.getHeight());
}

@Override
public NodeState subView(DiagramNode node) {
	return subLine(node);
}

@Override
protected NodeVisitor getOrigin() {
	return getViewContext();
}

}
