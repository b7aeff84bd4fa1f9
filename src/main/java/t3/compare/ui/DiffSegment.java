package t3.compare.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of text with an index, a kind of change and a list of children.
 *
 * Segments are equal when their texts are equal.
 */
public class DiffSegment {

    /**
     * The buffer can be changed through getBuffer, and that changes equality and the hash.
     */
    private final StringBuilder buffer;
    private final int index;
    private final ChangeKind change;
    private final List children;

    public DiffSegment(int idx) {
        buffer = new StringBuilder();
        index = idx;
        // Segments made with only an index start empty and unchanged, with no children.
        change = ChangeKind.UNCHANGED;
        children = new ArrayList();
    }

    public DiffSegment(int idx, String str, ChangeKind k, List o) {
        buffer = new StringBuilder();
        index = idx;
        buffer.append(str);
        change = k;
        children = new ArrayList();
        // Children are copied into a new list, so later changes to the argument list do not affect
        // this segment.
        children.addAll(o);
    }

    /**
     * Return the writeable text buffer.
     *
     * @return The buffer
     */
    public StringBuilder getBuffer() {
        return buffer;
    }

    public String getText() {
        return buffer.toString();
    }

    public int getIndex() {
        return index;
    }

    public ChangeKind getChange() {
        return change;
    }

    public List getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DiffSegment d = (DiffSegment) obj;
        // Only the text is compared. Index, kind and children are ignored.
        if (!getText().equals(d.getText())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash follows the current text, so changing the buffer while the segment is in a
        // hashed set breaks lookups.
        return getText().hashCode();
    }

    @Override
    public String toString() {
        return getText();
    }
}
