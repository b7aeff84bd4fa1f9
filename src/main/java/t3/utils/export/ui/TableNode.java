/*
 * Leaf item wrapping one SqlTable, showing its name with the table icon and exposing it through
 * getTable. Equality and hashing depend only on the wrapped table, so two nodes built for equal
 * tables compare equal and collide in hash-based collections.
 */
package t3.utils.export.ui;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

import t3.veltavio.jdbc.SqlTable;

class TableNode extends DbTreeItem {
    final SqlTable table;
    final ConnectionTree owner;

    public TableNode(ConnectionTree owner, SqlTable table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public String getText() {
        return table.getName();
    }

    @Override
    public Image getImage() {
        return ConnectionTree.tableIcon.get();
    }

    @Override
    public CompletableFuture getFuture() {
        return null;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public boolean isActive() {
        // Defined as the negation of isLeaf, so a table node is always inactive.
        return !isLeaf();
    }

    @Override
    public SqlTable getTable() {
        return table;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain TableNode.
        if (o == null || getClass() != o.getClass()) return false;
        TableNode tableNode = (TableNode) o;
        return Objects.equals(table, tableNode.table);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table);
    }
}
