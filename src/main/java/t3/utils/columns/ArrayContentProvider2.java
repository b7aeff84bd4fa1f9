package t3.utils.columns;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class ArrayContentProvider2 implements IStructuredContentProvider {
	final TableColumnsHost owner;

	ArrayContentProvider2(TableColumnsHost owner) {
		this.owner = owner;
	}

	@Override
	public Object[] getElements(Object data1) {
		return ((Collection) data1).toArray(new Object[0]);
	}
}
