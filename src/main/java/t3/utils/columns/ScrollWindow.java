/*
 * Tracks a window of windowSize consecutive positions, from start inclusive to end exclusive, over
 * totalCount positions, along with how many positions are hidden before and after it. Every move
 * sets start or end and then calls update, which clamps both into range and restores the full
 * length.
 */
package t3.utils.columns;

public final class ScrollWindow {
	public ScrollWindow() {
		windowSize = 1;
		totalCount = 1;
		update();
	}

	public ScrollWindow(final int windowSize, final int total) {
		this.totalCount = Math.max(1, total);
		this.windowSize = Math.min(total, Math.max(1, windowSize));
		update();
	}

	public ScrollWindow(final ScrollWindow other) {
		this.totalCount = other.totalCount;
		this.windowSize = other.windowSize;
		copyFrom(other);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	private void update() {
		clamp();
		if (start > totalCount - windowSize) {
			start = totalCount - windowSize;
		}
		if (end < windowSize) {
			end = windowSize;
		}
		if (end - start < windowSize) {
			if (start > 0) {
				--start;
			} else {
				++end;
			}
		}
		clamp();
	}

	private void clamp() {
		start = Math.max(0, Math.min(totalCount - 1, start));
		end = Math.max(1, Math.min(totalCount, end));
		if (start > end) {
			int tmp = start;
			start = end;
			end = tmp;
		}
	}

	public int getLength() {
		return end - start;
	}

	public boolean hasPrevious() {
		return getLeadingCount() > 0;
	}

	public boolean hasNext() {
		return getTrailingCount() > 0;
	}

	public int getLeadingCount() {
		return getStart();
	}

	public int getTrailingCount() {
		return totalCount - getEnd();
	}

	public void scrollForward() {
		// Moves by half a window, rounded up, without passing the last position: with size 4 of
		// 10, 0..4 becomes 2..6, and 6..10 stays put.
		end = Math.min(totalCount, end + (int) Math.ceil(windowSize / 2.0));
		start = end - windowSize;
		update();
	}

	public void scrollBackward() {
		start = Math.max(0, start - (int) Math.ceil(windowSize / 2.0));
		end = start + windowSize;
		update();
	}

	public void scrollToCenter(int index) {
		setStart(index - windowSize / 2);
	}

	public void setStart(int start) {
		this.start = start;
		end = this.start + windowSize;
		update();
	}

	public int getWindowSize() {
		return windowSize;
	}

	public void copyFrom(ScrollWindow other) {
		// Start is capped so a whole window still fits: with size 4 of 8, copying 6..10 gives
		// 4..8.
		start = Math.min(totalCount - windowSize, other.start);
		end = Math.min(totalCount, other.end);
		update();
	}

	public boolean contains(int index) {
		return start <= index && index < end;
	}

	private final int windowSize;
	private final int totalCount;
	private int start;
	private int end;
}
