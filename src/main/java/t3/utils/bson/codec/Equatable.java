/*
 * Lets a value define its own equality test, which is applied apart from the encoded bytes.
 */
package t3.utils.bson.codec;

public interface Equatable
{
    boolean isEqualTo(Equatable other);
}
