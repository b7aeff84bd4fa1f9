/*
 * Immutable value with an int index, carried by CaptureRequest as its optional index reference.
 */
package app.capture;

public class IndexedValue {

    private final Object value;
    private final int index;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    public Object getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
