/*
 * Variant of BoundTextField that puts the text and a "..." button in two grid columns, with the
 * button opening an editor dialog through ButtonSelectionListener. The button starts enabled
 * unless fieldType is FieldType.NULL, and setEnabled switches it together with the text.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.docsview.editors2.ValueEditor;
import app.utils.document.FieldType;
import app.utils.FieldValueHandler;

public class ButtonTextField extends BoundTextField {
	protected Button selectButton;
	protected final FieldType fieldType;

	public ButtonTextField(Composite parent, ValueEditor binding, FieldType fieldType, FieldValueHandler context) {
		super(parent, binding, context);
		this.fieldType = fieldType;
		// createWidgets() runs inside the super constructor, before fieldType is assigned
		selectButton.setEnabled(fieldType != FieldType.NULL);
	}

	@Override
	protected void createWidgets() {
		setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0).build());
		valueText = (Text) WidgetFactory2.textFactory.createWidget(this);
		valueText.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, true)
						.hint(-1, SwtUtils.unscaleY(valueText.getLineHeight())).build());
		valueText.setText("");

		// The button is created after the text, so the grid puts it in the right column.
		// ButtonSelectionListener reads fieldType only on a click, after construction has assigned
		// it.
		selectButton = new Button(this, SWT.FLAT | SWT.CENTER);
		selectButton.setLayoutData(
				LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		selectButton.setText("...");
		selectButton.setEnabled(fieldType != FieldType.NULL);
		selectButton.addSelectionListener(new ButtonSelectionListener(this));
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The button is handled here, and the text is handled by BoundTextField.setEnabled through
		// super.
		if (!SwtUtils.isWidgetDisposedOrNull(selectButton)) {
			selectButton.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
}
