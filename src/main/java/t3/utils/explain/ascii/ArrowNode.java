/*
 * Draws a polyline arrow made of horizontal and vertical segments into a LineView cell grid, and
 * answers hit tests for the cells it drew. setPath must run first: it checks and stores the corner
 * points and sets the node's bounding box. layout then uses that box to turn absolute grid
 * positions into node-relative ones. It walks the points pair by pair, draws each segment as end
 * pieces around a run of line cells, and finishes by putting a direction head on the final cell.
 * Cells that LineView accepts are kept so hitsAt can match them.
 */
package t3.utils.explain.ascii;

import t3.utils.explain.model.NodeState;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.view.impl.LineView;
import t3.utils.view.impl.ViewBuilder;
import t3.utils.explain.model.nodes.ArrowNodeBase;

public class ArrowNode
    extends ArrowNodeBase
    implements ViewBuilder {

    public ArrowNode(DiagramNode parent) {
        super(parent);
    }

    /**
     * Each consecutive pair must differ in exactly one coordinate, so two equal points in a row or
     * a diagonal step throw. Points are appended to the stored list in the order given.
     */
    public void setPath(GridPos ... path) {
        if (path.length < 2) {
            throw new IllegalArgumentException("expected at least two arrow path points");
        }
        GridPos prev = null;
        for (var p : path) {
            if (prev != null) {
                if (p.col != prev.col || p.row == prev.row) {
                    if (p.row != prev.row || p.col == prev.col) {
                        throw new IllegalArgumentException(
                            "ascii arrows support only horizontal and vertical segments");
                    }
                }
            }
            points.add(p);
            prev = p;
        }
        // The bounding box spans the extreme columns and rows inclusively: points at columns 2 and
        // 10 on row 1 give x 2, width 9, y 1 and height 1.
        setX(points.stream()
            .map(p -> p.col)
            .reduce(Integer.MAX_VALUE, Integer::min));
        setY(points.stream()
            .map(p -> p.row)
            .reduce(Integer.MAX_VALUE, Integer::min));
        setWidth(points.stream()
            .map(p -> p.col)
            .reduce(Integer.MIN_VALUE, Integer::max) - getX() + 1);
        setHeight(points.stream()
            .map(p -> p.row)
            .reduce(Integer.MIN_VALUE, Integer::max) - getY() + 1);
    }

    /**
     * Needs at least one stored point, because the first one is read without a check.
     */
    @Override
    public void layout(NodeState viewport) {
        var x = 0;
        var y = 0;
        Character arrow = null;
        var iter = points.iterator();
        var prev = iter.next();
        while (iter.hasNext()) {
            var next = iter.next();
            var dx = 0;
            var dy = 0;
            Character first;
            Character single;
            Character last;
            int nCells;
            if (next.col == prev.col
                && next.row != prev.row) {
                if (next.row > prev.row) {
                    first = '\u2577';
                    single = '\u2502'; // |
                    last = '\u2575';
                    arrow = '\u25bc';
                    dy = 1;
                    // The cell count includes both end points: a segment from row 1 to row 4 gives
                    // 4 cells, drawn as the first piece, two line cells and the last piece.
                    nCells = next.row - prev.row + 1;
                } else {
                    first = '\u2575';
                    single = '\u2502'; // |
                    last = '\u2577';
                    arrow = '\u25b2';
                    dy = -1;
                    nCells = prev.row - next.row + 1;
                }
            } else if (next.row == prev.row
                && next.col != prev.col) {
                if (next.col > prev.col) {
                    first = '\u2576';
                    single = '\u2500'; // -
                    last = '\u2574';
                    arrow = '\u25ba';
                    dx = 1;
                    nCells = next.col - prev.col + 1;
                } else {
                    first = '\u2574';
                    single = '\u2500'; // -
                    last = '\u2576';
                    arrow = '\u25c4';
                    dx = -1;
                    nCells = prev.col - next.col + 1;
                }
            } else {
                throw new IllegalArgumentException(
                    "ascii arrows support only horizontal and vertical segments");
            }
            // Positions are made relative to the node's top-left corner, which setPath computed.
            var xLine = prev.col - getX();
            var yLine = prev.row - getY();
            drawChar(viewport, xLine, yLine, first);
            x = xLine + dx;
            y = yLine + dy;
            // The loop leaves x and y on the segment's end point, so after the final segment they
            // mark the cell where the head is drawn.
            for (var i = 0; i < nCells - 2; i++) {
                drawChar(viewport, x, y, single);
                x += dx;
                y += dy;
            }
            drawChar(viewport, x, y, last);
            prev = next;
        }
        // the arrow head replaces the last cell of the final segment
        drawChar(viewport, x, y, arrow);
    }

    /**
     * A cell is recorded for hit testing only when LineView reports it as placed.
     */
    private void drawChar(NodeState viewport, int x, int y, Character ch) {
        if (((LineView) viewport).putChar(x, y, ch)) {
            drawnCells.add(new GridPos(x, y));
        }
    }

    @Override
    protected boolean hitsAt(NodeState viewport, int x, int y) {
        return drawnCells.contains(new GridPos(x, y));
    }

    private List<GridPos> points = new ArrayList<>();
    /**
     * Filled by layout, so hit tests match single drawn cells rather than the whole bounding box.
     */
    private Set<GridPos> drawnCells = new HashSet<>();
}
