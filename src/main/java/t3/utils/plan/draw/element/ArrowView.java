/*
 * Draws a right-angled arrow: a polyline of axis-aligned segments with a filled head at the end of
 * the last one. setPoints turns grid points into ArrowSegments and sizes the view to their extent.
 * It then pads the view and shifts every point so the stroke and the head fit inside. paint
 * strokes the path, squares the ends of wide lines and draws the head in a translated box. The
 * padding reads lineWidth and arrowSize, which stay zero until setStyle runs, and hitsAt tests
 * clicks against grown boxes around each segment.
 */
package t3.utils.plan.draw.element;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.pmw.tinylog.Logger;

import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.NodeState;
import t3.utils.explain.model.nodes.ArrowNodeBase;
import t3.utils.explain.ui.PlanView;
import t3.utils.explain.ui.PositionedFigure;

public class ArrowView extends ArrowNodeBase implements PlanView {

	public static final boolean DEBUG = false;

	/**
	 * Ordered as the path runs, and the head is drawn at the end point of the last segment.
	 */
	private List<ArrowSegment> segments = new ArrayList<>();
	private int lineWidth;
	private Color color;
	private int lineStyle;
	private int arrowSize;

	public ArrowView(DiagramNode parent) {
		super(parent);
	}

	public void setStyle(int lineWidth, Color color, int lineStyle) {
		this.lineWidth = lineWidth;
		this.color = color;
		this.lineStyle = lineStyle;
		// Kept in step with lineWidth on each call, but points set earlier keep the padding that
		// adjustBounds computed from the old sizes.
		this.arrowSize = headLength(lineWidth);
	}

	public void setPoints(final GridPos ... points) {
		// buildSegments must come first, because the edge tests in adjustBounds read the width and
		// height it sets.
		this.buildSegments(points);
		this.adjustBounds();
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public int getArrowSize() {
		return arrowSize;
	}

	public static int headLength(int width) {
		// Head length grows with the stroke: width 1 gives 1 + max(3, 7) = 8, and width 4 gives 4
		// + max(12, 10) = 16.
		return width + Math.max(width * 3, width + 6);
	}

	public static int arrowSpan(int width) {
		// Head length plus two stroke widths, so width 1 gives 2 + 8 = 10.
		return 2 * width + headLength(width);
	}

	private void buildSegments(final GridPos ... points) {
		if (points.length < 2)
			throw new IllegalArgumentException("expected at least two arrow path points");
		// Clearing lets setPoints be called again, and the size below is then taken from the new
		// points only.
		segments.clear();
		for (int i = 1; i < points.length; i++) {
			// col becomes x and row becomes y, so n points give n - 1 segments that share their
			// joints.
			segments.add(new ArrowSegment(this, points[i - 1].col, points[i - 1].row, points[i].col, points[i].row));
		}
		// A repeated point gives a zero-length segment, which passes this test.
		if (!segments.stream().allMatch(s -> s.isHorizontal() || s.isVertical()))
			throw new IllegalArgumentException("arrows support only horizontal and vertical segments");
		// Together with the next check, some point must lie on x = 0 and some on y = 0, while
		// width and height below come from the largest coordinates.
		if (segments.stream().noneMatch(ArrowSegment::touchesLeft))
			throw new IllegalArgumentException("at least one point must have zero x coordinate");
		if (segments.stream().noneMatch(ArrowSegment::touchesTop))
			throw new IllegalArgumentException("at least one point must have zero y coordinate");
		// Size is the largest coordinate plus one, counting pixel cells: points (0,0), (0,5) and
		// (4,5) give width 5 and height 6.
		this.setWidth(
				segments.stream()
					.map(s -> Math.max(s.startX, s.endX))
					.reduce(Integer.MIN_VALUE, Integer::max) + 1);
		this.setHeight(
				segments.stream()
					.map(s -> Math.max(s.startY, s.endY))
					.reduce(Integer.MIN_VALUE, Integer::max) + 1);
		if (segments.stream().noneMatch(ArrowSegment::touchesBottom))
			throw new IllegalArgumentException("this should not happen, but we check anyway");
		if (segments.stream().noneMatch(ArrowSegment::touchesRight))
			throw new IllegalArgumentException("this should not happen, but we check anyway");
	}

	/**
	 * Pads the box so strokes on the outer edges are not clipped, then moves every point right and
	 * down by the left and top padding.
	 */
	private void adjustBounds() {
		int top = 0;
		int left = 0;
		int right = 0;
		int bottom = 0;
		ArrowSegment lastSegment = segments.get(segments.size() - 1);
		for (ArrowSegment segment : segments) {
			// The last segment is padded for the head, which is wider than the stroke.
			int ww = segment == lastSegment ? arrowSize : lineWidth;
			if (segment.isHorizontal()) {
				if (segment.touchesTop()) {
					// A stroke of width w centred on a pixel needs w/2 pixels on one side and w -
					// w/2 - 1 on the other: w = 3 gives 1 and 1, and w = 8 gives 4 and 3. Only
					// horizontal segments set top and bottom, only vertical ones set left and
					// right, and a later matching segment overwrites an earlier value.
					top = ww / 2;
				}
				if (segment.touchesBottom()) {
					bottom = ww - ww / 2 - 1;
				}
			}
			if (segment.isVertical()) {
				if (segment.touchesLeft()) {
					left = ww / 2;
				}
				if (segment.touchesRight()) {
					right = ww - ww / 2 - 1;
				}
			}
		}
		if (left + right > 0)
			setWidth(getWidth() + left + right);
		if (top + bottom > 0)
			setHeight(getHeight() + top + bottom);
		// Shifting after the resize keeps every point inside the grown box, and right and bottom
		// padding need no shift.
		for (ArrowSegment segment : segments) {
			segment.startX += left;
			segment.startY += top;
			segment.endX += left;
			segment.endY += top;
		}
	}

	@Override
	public void paint(GC gc) {
		// Relies on setPoints having run, since get(0) throws on an empty segment list.
		ArrowSegment first = segments.get(0);
		ArrowSegment last = segments.get(segments.size() - 1);
		Path path = new Path(getDisplay());
		// The path holds a native SWT resource, so it is disposed in finally even if drawing
		// throws.
		try {
			path.moveTo(first.startX, first.startY);
			for (ArrowSegment segment : segments) {
				path.lineTo(segment.endX, segment.endY);
			}
			gc.setForeground(this.color);
			gc.setLineStyle(lineStyle);
			gc.setLineWidth(lineWidth);
			gc.drawPath(path);
		} finally {
			path.dispose();
		}
		// square off both ends of a wide line
		if (lineWidth > 1) {
			// Each cap is a one-pixel line across the stroke at the path's start and end, spanning
			// x - w/2 to x + w - w/2 - 1, so w = 4 covers x - 2 to x + 1, four pixels. A vertical
			// segment gets a horizontal cap and a horizontal segment a vertical one.
			gc.setLineWidth(1);
			for (ArrowSegment segment : segments) {
				if (segment == first) {
					if (segment.isVertical()) {
						gc.drawLine(
								segment.startX - lineWidth / 2,
								segment.startY,
								segment.startX + lineWidth - lineWidth / 2 - 1,
								segment.startY);
					} else if (segment.isHorizontal()) {
						gc.drawLine(
								segment.startX,
								segment.startY - lineWidth / 2,
								segment.startX,
								segment.startY + lineWidth - lineWidth / 2 - 1);
					}
				}
				if (segment == last) {
					if (segment.isVertical()) {
						gc.drawLine(
								segment.endX - lineWidth / 2,
								segment.endY,
								segment.endX + lineWidth - lineWidth / 2 - 1,
								segment.endY);
					} else if (segment.isHorizontal()) {
						gc.drawLine(
								segment.endX,
								segment.endY - lineWidth / 2,
								segment.endX,
								segment.endY + lineWidth - lineWidth / 2 - 1);
					}
				}
			}
		}
		// The head is drawn in local coordinates 0 to arrowSize. The translation centres that box
		// across the line with its far edge on the last end point, so a downward end at (20, 30)
		// with arrowSize 8 puts the origin at (16, 23).
		Transform transform = new Transform(getDisplay());
		try {
			int lastX = last.endX;
			int lastY = last.endY;
			if (last.isDown()) {
				transform.translate(lastX - arrowSize / 2, lastY - arrowSize + 1);
			} else if (last.isRight()) {
				transform.translate(lastX - arrowSize + 1, lastY - arrowSize / 2);
			} else if (last.isUp()) {
				transform.translate(lastX - arrowSize / 2, lastY);
			} else if (last.isLeft()) {
				transform.translate(lastX, lastY - arrowSize / 2);
			}
			gc.setTransform(transform);
			Path boxPath = new Path(getDisplay());
			try {
				boxPath.moveTo(0, 0);
				boxPath.lineTo(arrowSize, 0);
				boxPath.lineTo(arrowSize, arrowSize);
				boxPath.lineTo(0, arrowSize);
				gc.setBackground(getSecondaryBackground());
				//  needed to clear segment within arrow extent
				gc.fillPath(boxPath);
			} finally {
				boxPath.dispose();
			}
			Path arrowPath = new Path(getDisplay());
			try {
				int x0 = 0, y0 = 0, x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0;
				// The head is a trapezoid, full width at the back with a narrow flat tip at the
				// front, and remainderWidth moves one tip corner for odd sizes. A downward head
				// with arrowSize 8 has corners (0,0), (8,0), (5,8) and (3,8).
				int remainderWidth = arrowSize % 2;
				if (last.isDown()) {
					x0 = 0;
					y0 = 0;
					x1 = arrowSize;
					y1 = 0;
					x2 = arrowSize / 2 + 1;
					y2 = arrowSize;
					x3 = arrowSize / 2 - 1 + remainderWidth;
					y3 = arrowSize;
				} else if (last.isRight()) {
					x0 = 0;
					y0 = arrowSize;
					x1 = 0;
					y1 = 0;
					x2 = arrowSize;
					y2 = arrowSize / 2 - 1 + remainderWidth;
					x3 = arrowSize;
					y3 = arrowSize / 2 + 1;
				} else if (last.isUp()) {
					x0 = arrowSize;
					y0 = arrowSize;
					x1 = 0;
					y1 = arrowSize;
					x2 = arrowSize / 2 - 1 + remainderWidth;
					y2 = 0;
					x3 = arrowSize / 2 + 1;
					y3 = 0;
				} else if (last.isLeft()) {
					x0 = arrowSize;
					y0 = 0;
					x1 = arrowSize;
					y1 = arrowSize;
					x2 = 0;
					y2 = arrowSize / 2 + 1;
					x3 = 0;
					y3 = arrowSize / 2 - 1 + remainderWidth;
				}
				arrowPath.moveTo(x0, y0);
				arrowPath.lineTo(x1, y1);
				arrowPath.lineTo(x2, y2);
				arrowPath.lineTo(x3, y3);
				gc.setAntialias(SWT.ON);
				gc.setBackground(color);
				gc.fillPath(arrowPath);
			} finally {
				arrowPath.dispose();
			}
			// Resetting the transform before disposal returns later drawing on gc to untranslated
			// coordinates, while antialiasing stays on.
			gc.setTransform(null);
		} finally {
			transform.dispose();
		}
	}

	@Override
	public void layout(NodeState brush) {
		// The cast throws ClassCastException unless brush is a PositionedFigure.
		accept((PositionedFigure) brush);
	}

	@Override
	protected boolean hitsAt(NodeState arbiter, int x, int y) {
		for (ArrowSegment segment : segments) {
			// Each segment's box reaches lineWidth plus half a char width before its low end and
			// half a char width past its high end. A vertical segment at x = 10 from y 0 to 20,
			// with lineWidth 2 and char width 8, accepts x 4 to 13 and y -6 to 23.
			if (new Rectangle(
					Math.min(segment.startX, segment.endX) - getLineWidth() - getCharWidth() / 2,
					Math.min(segment.startY, segment.endY) - getLineWidth() - getCharWidth() / 2,
					Math.abs(segment.endX - segment.startX) + getLineWidth() + getCharWidth(),
					Math.abs(segment.endY - segment.startY) + getLineWidth() + getCharWidth())
				.contains(x, y))
			{
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void logState(String msg) {
		Logger.debug("------- {} {width=}, {height=}", msg, getWidth(), getHeight());
		for (ArrowSegment segment : segments) {
			Logger.debug("{x1=}, {y1=}, {x2=}, {y2=}",
					segment.startX, segment.startY, segment.endX, segment.endY);
		}
		Logger.debug("------- {}", msg);
	}

}
