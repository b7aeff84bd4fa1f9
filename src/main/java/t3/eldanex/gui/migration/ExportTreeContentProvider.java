/*
 * Feeds a tree viewer from an array of schema mappings. The array entries are the roots, and each
 * container mapping that is not ignored shows its fields as children; ignored containers appear as
 * leaves.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.sqlexport.mongomappings.ContainerMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;

class ExportTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object element) {
		// The input must be a SqlSchemaMapping array or null, since any other input fails the
		// cast.
		SqlSchemaMapping[] mappings = (SqlSchemaMapping[]) element;
		if(mappings == null) {
			return new Object[0];
		}

		return mappings;
	}

	@Override
	public Object[] getChildren(Object element) {
		Object[] children = new Object[0];
		if(element instanceof ContainerMapping) {
			ContainerMapping container = (ContainerMapping) element;

			if(!container.isIgnored()) {
				children = container.getFields().toArray();
			}
		}
		return children;
	}

	@Override
	public Object getParent(Object element) {
		// The cast is unchecked, so every element passed here must be a FieldMapping.
		return ((FieldMapping) element).getContainer();
	}

	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof ContainerMapping) {
			ContainerMapping container = (ContainerMapping) element;

			if(!container.isIgnored()) {
				// Matches getChildren: a container that is not ignored but has no fields gets no
				// expand arrow.
				return !container.getFields().isEmpty();
			}
		}
		return false;
	}
}
