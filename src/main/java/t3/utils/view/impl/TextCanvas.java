package t3.utils.view.impl;

import java.util.Arrays;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.NodeVisitor;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.RootNodeList;

/**
 * Draws the diagram as text: a grid of characters as large as the root nodes, filled by the
 * {@link LineView line views} of the nodes and handed to the presenter's text widget when the pass
 * ends.
 */
public class TextCanvas extends NodeVisitor {

/**
 * Rows of cells; null outside a pass.
 */
private char[][] grid = null;

@Override
public void begin() {
	RootNodeList roots = getPresenter().getRootNodes();
	// Negative sizes are clamped to zero, which gives an empty grid instead of an exception.
	int width = Math.max(0, roots.getWidth());
	int height = Math.max(0, roots.getHeight());
	grid = new char[height][width];
	for (char[] row : grid) {
		// Cells start blank, so untouched cells at a row's end are removed by stripTrailing in
		// end().
		Arrays.fill(row, ' ');
	}
}

@Override
public void end() {
	StringBuilder text = new StringBuilder();
	// Rows are joined by single newlines, with none after the last.
	for (int row = 0; row < grid.length; row++) {
		if (row > 0) {
			text.append('\n');
		}
		// Blanks at the end of a row carry nothing, so they are left out.
		text.append(new String(grid[row]).stripTrailing());
	}
	// Cleared, so that putChar writes nothing between passes.
	grid = null;
	((TooltipTextView) getPresenter().getWidget()).setText(text.toString());
}

@Override
public NodeState stateFor(DiagramNode node) {
	return new LineView(this, node.getX(), node.getY(), node.getWidth(), node.getHeight());
}

/**
 * Puts a character into the grid.
 *
 * @param x absolute column.
 * @param y absolute row.
 * @param c character to be set.
 * @return false if the cell lies outside the grid, so nothing was written.
 */
boolean putChar(int x, int y, Character c) {
	// The row is checked before grid[y] is indexed; a null character is ignored like a cell
	// outside the grid.
	if (grid == null || c == null || y < 0 || y >= grid.length || x < 0 || x >= grid[y].length) {
		return false;
	}
	grid[y][x] = c;
	return true;
}

}
