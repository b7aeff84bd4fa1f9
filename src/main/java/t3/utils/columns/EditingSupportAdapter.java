/*
 * Bridges JFace cell editing to a CellEditorProvider: each EditingSupport callback is forwarded to
 * the provider, and editors are created with the host's table as their parent control.
 */
package t3.utils.columns;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.utils.telemetry.TelemetryLogger;

class EditingSupportAdapter extends EditingSupport {
	EditingSupportAdapter(TableColumnsHost x, ColumnViewer viewer, CellEditorProvider provider) {
		super(viewer);
		owner=x;
		this.provider = provider;
	}
	final CellEditorProvider provider;
	final TableColumnsHost owner;
	
	@Override
	protected CellEditor getCellEditor(Object element) {
		final CellEditor editor = provider.createEditor(element, owner.table);
		// Telemetry records an inline edit only when the provider actually returns an editor; with
		// a null editor no edit starts.
		if (editor != null) {
			TelemetryLogger.INSTANCE.logInlineEditStarted();
		}
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return provider.canEdit(element);
	}

	@Override
	protected Object getValue(Object element) {
		return provider.getValue(element);
	}

	@Override
	protected void setValue(Object element, Object value) {
		provider.setValue(element, value);
	}
}
