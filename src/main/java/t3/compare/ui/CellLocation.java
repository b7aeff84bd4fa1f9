/*
 * Immutable holder pairing a BsonType node with a row and column; all three are set once in the
 * constructor and only read.
 */
package t3.compare.ui;

public class CellLocation {
    private final BsonType node;
    private final int row, column;

    public CellLocation(BsonType node, int row, int column) {
        this.node = node;
        this.row = row;
        this.column = column;
    }

    public BsonType getNode() {
        return node;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
