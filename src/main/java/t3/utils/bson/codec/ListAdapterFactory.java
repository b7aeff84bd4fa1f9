/*
 * Wraps an ArrayList in a ListAdapter; any other List type fails the cast.
 */
package t3.utils.bson.codec;

import java.util.ArrayList;

public class ListAdapterFactory implements AdapterFactory
{
    @Override
    public SizedIterable wrap(Object obj)
    {
        ArrayList list = (ArrayList) obj;
        return new ListAdapter(this, list);
    }
}
