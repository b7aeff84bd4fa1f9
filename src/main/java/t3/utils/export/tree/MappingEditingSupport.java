/*
 * Edits the mapping (output column) name of named leaf SQL field entries in the tree. A new name
 * is accepted only if no descendant of the host's root already uses it as a mapping name;
 * otherwise a warning is shown. When a name is accepted, the entry is refreshed in the viewer and
 * the host's selection consumer receives the root.
 */
package t3.utils.export.tree;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.gui.dialogs.MessageDialogs;

class MappingEditingSupport extends EditingSupport {
	final CheckboxTreeViewer treeViewer;
	final FieldMappingEditor host;

	MappingEditingSupport(FieldMappingEditor host, ColumnViewer viewer, CheckboxTreeViewer treeView) {
		super(viewer);
		this.host = host;
		this.treeViewer = treeView;
	}

	protected TextCellEditor createEditor(Object element) {
		host.scanRequested = true;
		FieldNameCellEditor cellEditor = new FieldNameCellEditor(host, treeViewer.getTree());
		cellEditor.addListener(new CellEditorCancelListener(this, element));
		return cellEditor;
	}

	@Override
	protected Object getValue(Object element) {
		return ((SqlFieldEntry) element).getMapping().name;
	}

	@Override
	protected void setValue(Object element, Object value) {
		SqlFieldEntry treeEntry = (SqlFieldEntry) element;
		// Returning early on an unchanged value keeps the entry from matching itself in the
		// duplicate scan below.
		if (treeEntry.getMapping().name.equals(value)) {
			return;
		}

		Boolean duplicate = false;
		// The scan covers the whole tree, not just siblings, and casts every node to
		// SqlFieldEntry, so the root must hold only SQL entries.
		for (ColumnDef entry : host.rootNode.getAllDescendants()) {
			SqlFieldEntry sqlFieldTreeEntry = (SqlFieldEntry) entry;
			if (sqlFieldTreeEntry.getMappingName().equals(value)) {
				duplicate = true;
				break;
			}
		}
		if (duplicate) {
			MessageDialogs.showWarning(treeViewer.getTree().getShell(), "Column name already exists",
					"A column with that name already exists. Please choose a different name.");
		} else {
			(treeEntry).setMappingName(value.toString());
			treeViewer.update(element, null);
			host.onSelectionChanged.accept(host.rootNode);
		}
	}

	@Override
	protected boolean canEdit(Object element) {
		SqlFieldEntry treeEntry = (SqlFieldEntry) element;
		// Parent nodes have no column of their own, and entries without a field name cannot be
		// edited.
		if (treeEntry.hasChildren())
			return false;
		return !Strings.isNullOrEmpty(treeEntry.getFieldName());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return createEditor(element);
	}
}
