/*
 * Marker object whose text form is "null"; only code in this package can create one.
 */
package app.utils;

public final class NullSentinel {
    NullSentinel() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return true;
        if (!(obj instanceof NullSentinel)) return false;
        return obj == this;
    }

    @Override
    public String toString() {
        return "null";
    }
}
