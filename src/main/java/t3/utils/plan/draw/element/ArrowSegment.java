/*
 * Holds one axis-aligned piece of an ArrowView path as two end points in the owner's pixel grid,
 * and answers direction and edge questions about it. Direction tests compare the two ends, so a
 * zero-length segment counts as both horizontal and vertical but has no direction. Edge tests
 * compare against zero and against the owner's current width or height minus one.
 */
package t3.utils.plan.draw.element;

/**
 * One straight piece of an ArrowView path. Coordinates are mutable because the owner shifts
 * them after padding.
 */
class ArrowSegment {
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	final ArrowView owner;

	public ArrowSegment(ArrowView owner, int startX, int startY, int endX, int endY) {
		this.owner = owner;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	public boolean isHorizontal() {
		return startY == endY;
	}

	public boolean isVertical() {
		return startX == endX;
	}

	public boolean isUp() {
		return isVertical() && startY > endY;
	}

	public boolean isDown() {
		return isVertical() && startY < endY;
	}

	public boolean isLeft() {
		return isHorizontal() && startX > endX;
	}

	public boolean isRight() {
		return isHorizontal() && startX < endX;
	}

	public boolean touchesTop() {
		return startY == 0 || endY == 0;
	}

	public boolean touchesBottom() {
		return startY == owner.getHeight() - 1 || endY == owner.getHeight() - 1;
	}

	public boolean touchesLeft() {
		return startX == 0 || endX == 0;
	}

	public boolean touchesRight() {
		return startX == owner.getWidth() - 1 || endX == owner.getWidth() - 1;
	}

}
