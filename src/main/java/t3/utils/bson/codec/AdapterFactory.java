/*
 * Declares how an object is turned into a view with a size that can be iterated.
 */
package t3.utils.bson.codec;

public interface AdapterFactory
{
    SizedIterable wrap(Object input);
}
