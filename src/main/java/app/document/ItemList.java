/*
 * Sequence of runs backed by the list it is given; the list is stored as is, not copied.
 */
package app.document;

import java.util.List;

class ItemList implements RunSequence
{
	public List items;
	
	public ItemList (List items)
	{
		this.items = items;
	}
}
