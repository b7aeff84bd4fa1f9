/*
 * Wraps a value while telling "absent" apart from "present but null": new MaybeValue(null) is not
 * empty, and only empty() creates an empty instance.
 */
package app.utils.docsview;

class MaybeValue {

    private Object value;
    boolean empty;

    public MaybeValue(Object value) {
        this.value = value;
        this.empty = false;
    }

    private MaybeValue() {
        this.value = null;
        this.empty = true;
    }

    public Object getValue() {
        return value;
    }

    public boolean isEmpty() {
        return empty;
    }

    public static MaybeValue empty() {
        return new MaybeValue();
    }

}
