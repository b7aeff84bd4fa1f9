/*
 * An Iterable that also reports its element count without iterating.
 */
package t3.utils.bson.codec;

public interface SizedIterable extends Iterable
{
    int getSize();
}
