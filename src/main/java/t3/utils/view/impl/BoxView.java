package t3.utils.view.impl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import t3.utils.explain.model.DiagramNode;

/**
 * Interface which enables a diagram node to be drawn as an ASCII box.
 */
public interface BoxView extends ViewBuilder {

/**
 * @see DiagramNode#getWidth()
 */
int getWidth();

/**
 * @see DiagramNode#setWidth(int)
 */
void setWidth(int width);

/**
 * @see DiagramNode#getHeight()
 */
int getHeight();

/**
 * @see DiagramNode#setHeight(int)
 */
void setHeight(int height);

/**
 * @see DiagramNode#getChildren()
 */
List getChildren();

/**
 * Prepares the structure for a resize.
 */
void prepareResize();

/**
 * Grows the current box to make room for a border around its children.
 */
default void expandWidth(int minWidth) {
	// Callers must allow the structure to prepare before height, child positions and width change.
	prepareResize();
	// Two extra rows hold the top and bottom border; children shift down one row to sit inside it.
	setHeight(getHeight() + 2);
	for (DiagramNode c : (List<DiagramNode>)getChildren()) {
		c.setY(c.getY() + 1);
	}
	// Four extra columns leave a border and one space per side; e.g. width 10 with minWidth 12
	// gives 14.
	setWidth(Math.max(minWidth, getWidth() + 4));
	centerChildren();
}

/**
 * Horizontally centers all the current child nodes.
 */
default void centerChildren() {
	// center contents
	for (DiagramNode c : (List<DiagramNode>)getChildren()) {
		// Integer division rounds left: a width 5 child in a width 10 box starts at column 2.
		c.setX((getWidth() - c.getWidth()) / 2);
	}
}

/**
 * Draws a node border with the standard parameters.
 *
 * @param line line to populate with the diagram border.
 */
default void drawBorder(LineView line) {
	// Width must be at least 2, else repeat gets a negative count and the corner pair no longer
	// frames the box.
	line.putText(0, 0, "\u250c" + StringUtils.repeat('\u2500', getWidth() - 2) + "\u2510");
	// Height below 2 draws no middle rows, and the bottom line then overwrites or falls outside
	// the view.
	for (int i = 0; i < getHeight() - 2; i++) {
		line.putText(0, i + 1, "\u2502" + StringUtils.repeat(' ', getWidth() - 2) + "\u2502");
	}
	line.putText(0, getHeight() - 1, "\u2514" + StringUtils.repeat('\u2500', getWidth() - 2) + "\u2518");
}

}
