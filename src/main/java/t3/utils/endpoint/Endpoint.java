/*
 * Two-valued side marker; getOppositeLocation maps TARGET to SOURCE and SOURCE to TARGET.
 */
package t3.utils.endpoint;

public enum Endpoint {
    SOURCE,
    TARGET;

    public Endpoint getOppositeLocation() {
        if (equals(TARGET)) {
            return SOURCE;
        }
        return TARGET;
    }
}
