package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.capture.CaptureFlags;
import app.utils.Platform2;
import app.utils.document.FieldType;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Base class for DialogCellEditors. It contains a {@link Composite} with a
 * {@link Text} and a {@link Button}.
 * 
 */
public class ValueDialogCellEditor extends ButtonTextCellEditor implements BindingAware {

	/**
	 * Type of values edited by this dialog.
	 */
	protected final FieldType valueType;
	/**
	 * Set while the dialog opened by the button is shown. On Mac {@link #focusLost} is then ignored.
	 */
	protected boolean dialogOpen = false;
	
	/**
	 * Set by setBinding each time a cached editor is handed out, and passed to the dialog factory
	 * when the button is pressed.
	 */
	private CaptureFlags operation;

	/**
	 * Creates editor.
	 * @param parent {@link Composite} to which the editors will be attached.
	 * @param valueType Edited value type.
	 */
	public ValueDialogCellEditor(final Composite parent, FieldType valueType) {
		super(parent);
		this.valueType = valueType;
	}

	@Override
	public void setBinding(CaptureFlags operation) {
		this.operation = operation;
	}
	
	@Override
	public CaptureFlags getBinding() {
		return operation;
	}
	
	@Override
    protected Control createControl(final Composite parent) {
		final Control control = super.createControl(parent);
		/* First propagate Text focus to column viewer. */
        this.text.addFocusListener(new FocusLostAdapter(this));
        /* Here we construct popup widget button. */
        browseButton.setLayoutData(LayoutDataBuilder.create()
				.alignment(SWT.FILL, SWT.FILL)
				.grab(false, true)
				.build());
        browseButton.setVisible(true);
        browseButton.addListener(SWT.KeyDown, e -> {
			// Escape on the button cancels the edit, like Escape in the text.
			if (e.character == '\u001B') {
				fireCancelEditor();
			}
		});
        browseButton.addListener(SWT.Selection, event -> {
			/* Here we open a dialog that allows to edit the value. */
			AbstractDocumentDialog dialog = CellEditorFactory.createEditorDialog(valueType, parent.getShell(), operation);
			// Value types with no dialog make the button do nothing.
			if (null == dialog)
				return;
			dialogOpen = true;
			// The dialog starts from the value the editor currently holds.
			dialog.setValue(ValueDialogCellEditor.this.getValue());
			// Zero is the OK return code of the JFace dialog.
			if (0 == dialog.open()) {
				setValue(dialog.getEditedValue());
				/* Value was modified, we must propagate the fact. */
				fireApplyEditorValue();
			} else {
				fireCancelEditor();
			}
			// Cleared after either outcome, so a later focus loss on Mac can close the editor
			// again.
			dialogOpen = false;
		});
		return control;
	}

	@Override
	protected void focusLost() {
		final Display current = Display.getCurrent();
		// Deferred so the new focus owner is known and the editor is not closed when focus moves
		// into the browse button.
		current.asyncExec(() -> {
				// The editor may be disposed before the deferred check runs.
				if (current.isDisposed() || SwtUtils.isWidgetDisposedOrNull(getControl()))
					return;
				if (Platform2.isMac()) {
					/* On Mac the editor is not deactivated while the dialog is open. */ 
					if (!dialogOpen)
						ValueDialogCellEditor.super.focusLost();
				} else {
					if (current.getFocusControl() != browseButton) {
						ValueDialogCellEditor.super.focusLost();
					}
				}
			});
	}
}
