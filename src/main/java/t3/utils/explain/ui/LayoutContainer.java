/*
 * Adds sizing, margins and centering to a plan view that holds child nodes, with sizes taken from
 * PlanView's character cell.
 */
package t3.utils.explain.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.model.DiagramNode;
import t3.utils.gui.theming.Theme;

public interface LayoutContainer extends PlanView {
    @Override
    int getWidth();

    void setWidth(int width);

    @Override
    int getHeight();

    void setHeight(int height);

    List getChildren();

    void prepareResize();

    /**
     * Draws a one-pixel outline; the minus one keeps the right and bottom edges inside width and
     * height.
     */
    default void paintBorder(GC gc) {
        gc.setForeground(Theme.resolveColorFrom(
                "text", getSystemColor(SWT.COLOR_BLACK)));
        gc.drawRectangle(0, 0, getWidth() - 1, getHeight() - 1);
    }

    /**
     * After prepareResize, adds both margins to the height, moves every child down by the top
     * margin, adds both paddings to the width with minWidth as a floor, then centers the children.
     * With an 8x16 character, margins are 8 and paddings 16, so a width of 100 becomes 132, or 150
     * when minWidth is 150.
     */
    default void layoutAll(int minWidth) {
        prepareResize();

        setHeight(getHeight() + topMargin() + bottomMargin());
        for (DiagramNode child : (List<DiagramNode>) getChildren()) {
            child.setY(child.getY() + topMargin());
        }

        setWidth(Math.max(minWidth, getWidth() + leftPadding() + rightPadding()));

        centerChildren();
    }

    default void centerChildren() {
        for (DiagramNode child : (List<DiagramNode>) getChildren()) {
            child.setX((getWidth() - child.getWidth()) / 2);
        }
    }

    default int topMargin() {
        return getCharHeight() / 2; // half-char height at top
    }

    default int bottomMargin() {
        return getCharHeight() / 2; // half-char height at bottom
    }

    default int leftPadding() {
        return getCharWidth() * 2;  // two character widths on left
    }

    default int rightPadding() {
        return getCharWidth() * 2;  // two character widths on right
    }
}
