/*
 * Edits the name column of custom SQL field entries in a checkbox tree. The host's scanRequested
 * flag is set when an editor is created and cleared at the end of setValue. An empty name removes
 * the entry. A name already used by a different sibling shows a warning and removes the edited
 * entry. Any other name renames the entry and recomputes its mapping name from the new full path.
 */
package t3.utils.export.tree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.MessageDialogs;

class FieldNameEditingSupport extends EditingSupport {
	final CheckboxTreeViewer treeViewer;
	final Composite parentComposite;
	final FieldMappingEditor host;

	FieldNameEditingSupport(FieldMappingEditor host, ColumnViewer viewer, CheckboxTreeViewer treeView, Composite parentComposite) {
		super(viewer);
		this.host = host;
		this.treeViewer = treeView;
		this.parentComposite = parentComposite;
	}

	protected TextCellEditor createEditor(Object element) {
		host.scanRequested = true;
		FieldNameCellEditor cellEditor = new FieldNameCellEditor(host, treeViewer.getTree());
		cellEditor.addListener(new TypeCellEditorListener(this, element));
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Only custom SQL entries are editable; all other elements are read-only here.
		if (element instanceof SqlFieldEntry) {
			return ((SqlFieldEntry) element).isCustom();
		}
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof SqlFieldEntry) {
			return ((SqlFieldEntry) element).getFieldName();
		}
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (!(element instanceof SqlFieldEntry)) return;
		SqlFieldEntry treeEntry = (SqlFieldEntry) element;
		// An empty name discards the entry: it is removed from both the model and the viewer, and
		// the host reloads from its root.
		if (Strings.isNullOrEmpty(((String) value))) {
			(treeEntry).removeFromParent();
			treeViewer.remove(element);
			host.onRootChanged(host.rootNode);
		} else {
			Boolean duplicate = false;

			// The sibling list includes the edited entry itself; matching itself means the name is
			// unchanged, so nothing is updated and nothing is removed.
			SqlFieldEntry existingNode = (SqlFieldEntry) (((SqlFieldEntry) treeEntry.getParent())).getChildren().stream().
					filter(child -> child.getFieldName().equals(value)).
					findFirst().
					orElse(null);
			if (existingNode != null) {
				if (!existingNode.equals(treeEntry)) {
					MessageDialogs.showWarning(parentComposite.getShell(), "A field with that name already exists",
							"A field with that name already exists.");
					treeViewer.remove(element);
					((SqlFieldEntry) element).removeFromParent();
				} 
				duplicate = true;
			}
			if (!duplicate) {
				treeEntry.setFieldName(value.toString());
				// The mapping name follows the dotted path. For example, renaming a child of "a"
				// to "b" gives "a.b" when the root name is blank.
				treeEntry.setMappingName(treeEntry.getFullPath());
				treeViewer.update(element, null);
			}
		}
		host.onSelectionChanged.accept(host.rootNode);
		host.scanRequested = false;
		
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return createEditor(element);
	}

}
