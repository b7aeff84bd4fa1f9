/*
 * Mutable holder for two untyped public values and a boolean flag that starts false; no field is
 * validated.
 */
package t3.utils.endpoint;

public class ValuePair {
    public Object first;
    public Object second;
    public boolean flag = false;

    public ValuePair() {}

    public ValuePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
