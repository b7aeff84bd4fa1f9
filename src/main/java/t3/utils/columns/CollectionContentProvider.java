/*
 * Turns the viewer's input, which must be a Collection, into the array of elements the table
 * shows, in the collection's iteration order.
 */
package t3.utils.columns;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class CollectionContentProvider implements IStructuredContentProvider {
	final TableColumnsHost owner;

	CollectionContentProvider(TableColumnsHost owner) {
		this.owner = owner;
	}

	@Override
	public Object[] getElements(Object data1) {
		return ((Collection) data1).toArray(new Object[0]);
	}
}
