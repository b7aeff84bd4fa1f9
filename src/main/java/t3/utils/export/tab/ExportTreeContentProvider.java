/*
 * Tree content provider whose input is a list of export items shown at the top level. Each item
 * supplies its own children, and a null child list is treated as none.
 */
package t3.utils.export.tab;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class ExportTreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((List)inputElement).toArray();
	}

	public Object[] getChildren(Object parentElement) {
		List list = ((ExportItem)parentElement).getChildren();
		if(list == null)
			return new Object[0];
		else
			return list.toArray();
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return ((ExportItem)element).hasChildren();
	}

}
