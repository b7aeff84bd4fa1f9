/*
 * Equality and hash come from the wrapped value and the exact subclass.
 */
package app.utils.export;

/**
 * Wraps a value and lets subclasses define how it is appended to a StringBuilder.
 */
public abstract class ValueWrapper {

    protected final Object value;

    protected ValueWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Needs a non-null value, although equals and hashCode handle null separately.
        return value.toString();
    }

    public String toDisplayString() {
        return this.toString();
    }

    public abstract void appendTo(StringBuilder sb);

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        // The exact class check means two different subclasses wrapping the same value are not
        // equal.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        ValueWrapper that = (ValueWrapper)o;

        return value != null ? value.equals(that.value) : that.value == null;

    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
