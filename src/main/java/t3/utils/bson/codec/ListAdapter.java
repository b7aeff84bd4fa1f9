/*
 * Presents an ArrayList as a SizedIterable; size and iteration read the stored list directly, so
 * later changes to that list show through.
 */
package t3.utils.bson.codec;

import java.util.ArrayList;
import java.util.Iterator;

class ListAdapter implements SizedIterable
{
    final ArrayList items;
    final ListAdapterFactory factory;

    ListAdapter(ListAdapterFactory factory, ArrayList items)
    {
        this.factory = factory;
        this.items = items;
    }

    @Override
    public int getSize()
    {
        return items.size();
    }

    @Override
    public Iterator iterator()
    {
        return items.iterator();
    }
}
