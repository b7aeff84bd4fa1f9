package t3.utils.explain.model;

import java.util.Objects;

/**
 * Holder of a pair of grid coordinates.
 */
public class GridPos {
	
/**
 * Horizontal coordinate.
 */
public final int col;

/**
 * Vertical coordinate.
 */
public final int row;

/**
 * Column first, then row; equal pairs compare equal and hash alike, so positions work as map keys.
 */
public GridPos(int col, int row) {
	this.col = col;
	this.row = row;
}

@Override
public boolean equals(Object o) {
	if (this == o) return true;
	// Comparing exact classes keeps equality symmetric if a subclass is ever compared with a plain
	// GridPos.
	if (o == null || getClass() != o.getClass()) return false;
	GridPos pos = (GridPos) o;
	return col == pos.col && row == pos.row;
}

@Override
public int hashCode() {
	return Objects.hash(col, row);
}

}
